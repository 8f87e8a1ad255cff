/*
 * Schedules RxJava work on the thread behind an Android Handler. scheduleDirect posts a single
 * task, and createWorker returns a HandlerWorker that sends each task as a Message tagged with the
 * worker, so one dispose call can drop all of that worker's queued tasks. Every task first passes
 * through RxJavaPlugins.onSchedule and is wrapped in a ScheduledRunnable, which is also the
 * Disposable returned to the caller. An exception thrown by a task is reported to
 * RxJavaPlugins.onError and then to the current thread's uncaught exception handler.
 */
package scheduler.android;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        Runnable actualRun = RxJavaPlugins.onSchedule(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, actualRun);
        // Negative delays are clamped to zero, so a delay of -5 seconds posts at once; toMillis
        // truncates, so 1500 microseconds becomes 1 ms.
        handler.postDelayed(scheduled, Math.max(0L, unit.toMillis(delay)));
        return scheduled;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler);
    }

    /**
     * Serves as both the runnable placed in the Handler queue and the handle the caller disposes.
     */
    public static final class ScheduledRunnable implements Runnable, Disposable {

        public final Handler handler;
        public final Runnable delegate;

        public volatile boolean disposed;

        public ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (Throwable t) {
                // The task's throwable becomes the cause, so both the plugin error handler and the
                // thread handler see the original exception.
                IllegalStateException ie = new IllegalStateException("Fatal Exception thrown on Scheduler.", t);
                RxJavaPlugins.onError(ie);
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, ie);
            }
        }

        @Override
        public void dispose() {
            // Removal only affects a task still waiting in the queue; a task that is already
            // running finishes.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class HandlerWorker extends Worker {

        public final Handler handler;

        /**
         * Volatile because schedule and dispose may be called from different threads.
         */
        public volatile boolean disposed;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }

            // Once disposed, a worker sends nothing and returns an already-disposed handle.
            if (disposed) {
                return Disposables.disposed();
            }

            Runnable actualRun = RxJavaPlugins.onSchedule(run);
            ScheduledRunnable scheduled = new ScheduledRunnable(handler, actualRun);
            // The worker is the message token so that dispose() can remove all of its messages
            Message message = Message.obtain(handler, scheduled);
            message.obj = this;
            handler.sendMessageDelayed(message, Math.max(0L, unit.toMillis(delay)));

            // Recheck after sending: if dispose() ran in between, its removal may have missed this
            // message, so remove it here.
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            // The flag is set before removal, so a concurrent schedule() either sees it before sending or
            // removes its own message at the recheck.
            disposed = true;
            // Cancel any pending messages in the queue
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
