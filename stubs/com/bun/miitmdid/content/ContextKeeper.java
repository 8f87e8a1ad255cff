package com.bun.miitmdid.content;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK's ContextKeeper: gives back the application context that
 * MdidSdkHelper.InitSdk kept (null before InitSdk).
 */
public final class ContextKeeper {
    private static volatile Context context;

    private ContextKeeper() {
    }

    public static void keep(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
