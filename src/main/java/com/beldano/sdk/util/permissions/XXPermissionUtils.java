/*
 * Checks whether a permission is granted to the calling process.
 */
package com.beldano.sdk.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限状态查询
 */
public class XXPermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        // checkPermission with the current pid and uid checks the app's own grant.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
