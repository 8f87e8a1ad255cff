package internal.util;

import b3.b_2;
import java.util.concurrent.atomic.AtomicInteger;
import x2.a_2;

public final class DrainHelper {
    /**
     * Delivers v only when no other emission holds wip; otherwise v is dropped.
     */
    public static <T> void emitNext(b_2<? super T> subscriber, T v, AtomicInteger wip, ErrorHolder error) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.a(v);
            // A nonzero count means a terminal call arrived during delivery, so it is finished
            // here.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.getError();
                if (ex != null) {
                    subscriber.a(ex);
                } else {
                    subscriber.a();
                }
            }
        }
    }

    public static void emitError(b_2<?> subscriber, Throwable error, AtomicInteger wip, ErrorHolder errors) {
        if (errors.addError(error)) {
            // Only the caller that moves wip from zero signals; one mid-delivery leaves it to
            // emitNext.
            if (wip.getAndIncrement() == 0) {
                subscriber.a(errors.getError());
            }
        } else {
            a_2.b(error);
        }
    }

    public static void emitComplete(b_2<?> subscriber, AtomicInteger wip, ErrorHolder errors) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = errors.getError();
            if (ex != null) {
                subscriber.a(ex);
            } else {
                subscriber.a();
            }
        }
    }
}
