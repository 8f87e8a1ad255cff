/*
 * Emits one value to one subscriber, either on the first valid request or through synchronous
 * fusion. The inherited AtomicInteger value serves as the state.
 */
package rx.internal.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

/**
 * 只发出单个值的订阅；状态 0 未发出，1 已发出，2 已取消
 */
public final class ScalarSubscription<T> extends AtomicInteger implements QueueSubscription<T> {

    private static final long serialVersionUID = -3830916580126663321L;
    public final Subscriber<? super T> subscriber;
    public final T value;

    public ScalarSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (!SubscriptionHelper.validate(n)) {
            return;
        }
        // The compare-and-set lets only the first of several concurrent requests emit. It also
        // fails if cancel already stored 2, so nothing is sent after an early cancel.
        if (compareAndSet(0, 1)) {
            Subscriber<? super T> s = this.subscriber;

            s.onNext(value);

            // A cancel made from inside onNext suppresses onComplete.
            if (get() != 2) {
                s.onComplete();
            }
        }
    }

    @Override
    public void cancel() {
        lazySet(2);
    }

    @Override
    public boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }


    @Override
    public T poll() {
        // In sync fusion the first poll hands out the value and the second returns null, which
        // marks the end of the stream.
        if (get() == 0) {
            lazySet(1);
            return value;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty once the value has been taken, cleared or cancelled, since any of those
        // moves the state off 0.
        return get() != 0;
    }

    @Override
    public void clear() {
        lazySet(1);
    }

    @Override
    public int requestFusion(int mode) {
        // Grants only sync fusion. Mode 3 returns 1 and mode 2 returns 0.
        return mode & 1;
    }
}
