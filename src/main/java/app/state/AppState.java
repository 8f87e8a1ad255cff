/*
 * Tracks whether one of the app's activities is in the foreground. A static flag is set on resume
 * and cleared on pause, and every other lifecycle callback is empty.
 */
package app.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity 生命周期回调：active 表示是否有 Activity 在前台。
 */
public class AppState implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile, so any thread reading it sees the latest value written by the lifecycle callbacks.
     */
    public static volatile boolean active;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        active = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        active = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
