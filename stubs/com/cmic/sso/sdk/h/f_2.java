package com.cmic.sso.sdk.h;

import android.util.Log;

/**
 * Stand-in for the China Mobile SSO SDK's internal logger (not served as a usable package):
 * the one member that CellularNetworkHelper calls, writing to the Android log.
 */
public final class f_2 {
    private f_2() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
