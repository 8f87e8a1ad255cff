/*
 * Holds a single Handler bound to the main looper, created when the class loads, and posts
 * runnables to it, either at once or after a delay in milliseconds, so that they run on the main
 * thread.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 跳转到主线程
 * 可以根据主线程做延迟操作
 */
public class MainLooper extends Handler {
    private static final MainLooper instance = new MainLooper();

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        return instance;
    }

    public static void runOnUiThread(Runnable runnable) {
        instance.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        instance.postDelayed(runnable, delayMillis);
    }
}
