package com.beldano.sdk.util;

import android.os.SystemClock;

/**
 * 点击间隔工具类
 */
public class ClickUtils {
    /**
     * All callers share this timestamp, so any accepted call suppresses every other caller for the
     * interval.
     */
    public static volatile long lastClickTime;

    // 默认间隔500毫秒
    public synchronized static boolean isFastClick() {
        return isFastClick(500);
    }

    public synchronized static boolean isFastClick(int interval) {
        long time = SystemClock.elapsedRealtime();
        // A suppressed call leaves lastClickTime unchanged, so the window counts from the last
        // accepted call.
        if (time - lastClickTime < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
