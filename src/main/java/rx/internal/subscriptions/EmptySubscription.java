/*
 * A stateless singleton subscription with nothing to emit. It is used to hand a subscriber an
 * immediate error or completion, and as a fused queue it is always empty.
 */
package rx.internal.subscriptions;

import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

/**
 * 不发出任何数据的空订阅
 */
public enum EmptySubscription implements QueueSubscription<Object> {
    INSTANCE;

    @Override
    public void request(long n) {
        // Only validates the amount, since RxJava's validate reports non-positive requests; there
        // is nothing to deliver.
        SubscriptionHelper.validate(n);
    }

    @Override
    public void cancel() {
        // deliberately no-op
    }

    /**
     * 返回用于调试的名称
     */
    @Override
    public String toString() {
        return "EmptySubscription";
    }

    /**
     * 先传入空订阅，再向订阅者发出错误
     *
     * @param ex         the error to propagate
     * @param subscriber the target subscrber to receive the events
     */
    public static void error(Throwable ex, Subscriber<?> subscriber) {
        // Reactive Streams requires onSubscribe before any terminal signal, so the singleton is
        // passed first.
        subscriber.onSubscribe(INSTANCE);
        subscriber.onError(ex);
    }

    /**
     * 先传入空订阅，再通知订阅者完成
     *
     * @param subscriber the target subscrber to receive the events
     */
    public static void complete(Subscriber<?> subscriber) {
        subscriber.onSubscribe(INSTANCE);
        subscriber.onComplete();
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {

    }

    @Override
    public int requestFusion(int mode) {
        // Grants only async fusion. Mode 3 (sync or async) returns 2 and mode 1 returns 0, so a
        // fused consumer sees poll() return null and isEmpty() return true.
        return mode & 2;
    }

    @Override
    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

}
