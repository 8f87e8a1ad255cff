/*
 * Reports whether a Context can no longer be used for UI work.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Context 状态判断
 */
public class ContextUtil {

    /**
     * Context 为空，或是已结束/销毁的 Activity
     */
    public static boolean isDestroy(Context context) {
        if (context == null) return true;
        // Only an Activity can be finishing or destroyed; an Application or other non-null Context
        // always counts as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
