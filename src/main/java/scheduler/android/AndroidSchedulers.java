/*
 * Builds one scheduler backed by a Handler on the main Looper. Its creation passes once through
 * SchedulerHooks.onInitScheduler, and each mainThread call passes the result through
 * SchedulerHooks.onScheduler.
 */
package scheduler.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import scheduler.hooks.SchedulerHooks;

/**
 * 主线程调度器：在主 Looper 上执行任务
 */
public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = SchedulerHooks.onInitScheduler(
            () -> new HandlerScheduler(new Handler(Looper.getMainLooper())));

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return SchedulerHooks.onScheduler(MAIN_THREAD);
    }
}
