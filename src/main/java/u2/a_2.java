package u2;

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
public class a_2<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

    private static final long serialVersionUID = -4945028590049415624L;

    public final Subscriber<? super T> a;

    public final ErrorHolder b;

    public final AtomicLong c;

    public final AtomicReference<Subscription> d;

    public final AtomicBoolean e;

    public volatile boolean f;

    public a_2(Subscriber<? super T> actual) {
        this.a = actual;
        this.b = new ErrorHolder();
        this.c = new AtomicLong();
        this.d = new AtomicReference<Subscription>();
        this.e = new AtomicBoolean();
    }

    @Override
    public void request(long n) {
        if (n <= 0L) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(d, c, n);
        }
    }

    @Override
    public void cancel() {
        if (!f) {
            SubscriptionHelper.cancel(d);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (e.compareAndSet(false, true)) {
            a.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(d, c, s);
        } else {
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onNext(T t) {
        DrainHelper.emitNext(a, t, this, b);
    }

    @Override
    public void onError(Throwable t) {
        f = true;
        DrainHelper.emitError(a, t, this, b);
    }

    @Override
    public void onComplete() {
        f = true;
        DrainHelper.emitComplete(a, this, b);
    }
}
