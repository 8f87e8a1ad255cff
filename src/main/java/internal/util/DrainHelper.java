/*
 * Serializes signals to one Subscriber from sources that may race, sharing a work counter and an
 * ErrorHolder. Only the caller that moves the counter from 0 emits, and a terminal event that
 * arrives during an onNext is delivered by that onNext caller.
 */
package internal.util;

import org.reactivestreams.Subscriber;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.plugins.RxJavaPlugins;

public final class DrainHelper {
    public static <T> void emitNext(Subscriber<? super T> subscriber, T v, AtomicInteger wip, ErrorHolder error) {
        // A value that arrives while another signal is in progress is dropped, not queued.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.onNext(v);
            // A nonzero result means a terminal call ran meanwhile, and a stored error wins over
            // completion.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.getError();
                if (ex != null) {
                    subscriber.onError(ex);
                } else {
                    subscriber.onComplete();
                }
            }
        }
    }

    public static void emitError(Subscriber<?> subscriber, Throwable error, AtomicInteger wip, ErrorHolder errors) {
        if (errors.addError(error)) {
            if (wip.getAndIncrement() == 0) {
                subscriber.onError(errors.getError());
            }
        } else {
            // Errors that addError refuses go to the global RxJava handler.
            RxJavaPlugins.onError(error);
        }
    }

    public static void emitComplete(Subscriber<?> subscriber, AtomicInteger wip, ErrorHolder errors) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = errors.getError();
            if (ex != null) {
                subscriber.onError(ex);
            } else {
                subscriber.onComplete();
            }
        }
    }
}
