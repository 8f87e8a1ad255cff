/*
 * Provides one process-wide set of executors: two bounded thread pools for disk and network work,
 * a scheduled pool, and an executor that posts to the Android main thread. The singleton is built
 * eagerly when the class loads, through the no-argument constructor. The four-argument constructor
 * lets tests inject their own executors. Each pool's rejection handler only logs, so a rejected
 * task is dropped and no exception reaches the caller.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {
    private static final String TAG = "AppExecutors";


    // 获取当前设备CPU核心数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // 核心线程
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    // 最大线程数
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final AppExecutors appExecutors = new AppExecutors();
    private final ScheduledExecutorService scheduledExecutor;
    private final ExecutorService diskIO;

    private final Executor mainThread;

    private final ExecutorService networkIO;

    //获取AppExecutors的单例
    public static  AppExecutors getInstance() {
        return appExecutors;
    }

    @VisibleForTesting
    public AppExecutors(ExecutorService diskIO, ExecutorService networkIO,
                        Executor mainThread, ScheduledExecutorService scheduledExecutor) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
        this.scheduledExecutor = scheduledExecutor;
    }

    public AppExecutors() {
        this(diskIoExecutor(), networkExecutor(), new MainThreadExecutor(), scheduledThreadPoolExecutor());
    }

    public ScheduledExecutorService scheduledExecutor() {
        return this.scheduledExecutor;
    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    /**
     * The scheduled pool's queue is unbounded, so the pool never grows past 8 threads and its
     * rejection handler runs only after shutdown.
     */
    private static ScheduledExecutorService scheduledThreadPoolExecutor() {
        //配置8个核心线程
        return new ScheduledThreadPoolExecutor(8, r -> new Thread(r, "scheduled_executor"),
                (r, executor) -> LogTool.e(TAG, "rejectedExecution: scheduled executor queue overflow"));
    }

    private static ExecutorService diskIoExecutor() {
        // A ThreadPoolExecutor adds threads beyond the core count only once its queue is full. On
        // 8 cores, 9 threads run first, then up to 1024 tasks wait, then up to 17 threads run, and
        // any further task is rejected. A zero keep-alive lets the extra threads end as soon as
        // they are idle.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1024), r -> new Thread(r, "disk_executor"),
                (r, executor) -> LogTool.e(TAG, "rejectedExecution: disk io executor queue overflow"));
    }


    private static ExecutorService networkExecutor() {
        // The network queue holds only 6 tasks. With 8 cores, 9 running tasks plus 6 queued plus 8
        // extra threads make 23 tasks in flight before the next one is rejected and dropped.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(6), r -> new Thread(r, "network_executor"),
                (r, executor) -> LogTool.e(TAG, "rejectedExecution: network executor queue overflow"));
    }

    //负责将任务推送到主线程。
    public static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {
        }

        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }
    }

}
