/*
 * Base for queue subscriptions whose values come out only through poll. Both offer overloads are
 * final and throw. Extending AtomicInteger gives subclasses an int state field with atomic
 * updates, without a separate object.
 */
package rx.internal.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueSubscription;

/**
 * 队列订阅的基类，不支持 offer 操作
 *
 * @param <T> 元素类型
 */
public abstract class BaseQueueSubscription<T> extends AtomicInteger implements QueueSubscription<T> {
    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
