/*
 * Wraps a downstream Subscriber and enforces two Reactive Streams rules: requests must be
 * positive, and onSubscribe may arrive at most once. A breach cancels the upstream and signals an
 * error downstream. Requests made before the upstream arrives are accumulated in requested by
 * RxJava's SubscriptionHelper and forwarded when it is set. Every signal goes through DrainHelper,
 * passing this object (an AtomicInteger) and error as shared state.
 */
package internal.subscribers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

import internal.util.DrainHelper;
import internal.util.ErrorHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscriber实现类
 */
public class StrictSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

    /**
     * Required because AtomicInteger is Serializable.
     */
    private static final long serialVersionUID = -4945028590049415624L;

    public final Subscriber<? super T> downstream;

    public final ErrorHolder error;

    public final AtomicLong requested;

    public final AtomicReference<Subscription> upstream;

    /**
     * Flipped by the first onSubscribe; any later call takes the violation branch.
     */
    public final AtomicBoolean once;

    /**
     * Set before a terminal signal, so cancel afterwards no longer touches the upstream.
     */
    public volatile boolean done;

    public StrictSubscriber(Subscriber<? super T> actual) {
        this.downstream = actual;
        this.error = new ErrorHolder();
        this.requested = new AtomicLong();
        this.upstream = new AtomicReference<Subscription>();
        this.once = new AtomicBoolean();
    }

    @Override
    public void request(long n) {
        // Zero or negative, for example request(0), cancels and ends the stream with
        // IllegalArgumentException.
        if (n <= 0L) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(upstream, requested, n);
        }
    }

    @Override
    public void cancel() {
        if (!done) {
            SubscriptionHelper.cancel(upstream);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (once.compareAndSet(false, true)) {
            // Downstream gets this wrapper before the upstream is stored, so requests it makes
            // inside onSubscribe are accumulated and then passed on by deferredSetOnce.
            downstream.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(upstream, requested, s);
        } else {
            // The extra subscription and the existing one are both cancelled before the error is
            // emitted.
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onNext(T t) {
        DrainHelper.emitNext(downstream, t, this, error);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        DrainHelper.emitError(downstream, t, this, error);
    }

    @Override
    public void onComplete() {
        done = true;
        DrainHelper.emitComplete(downstream, this, error);
    }
}
