package com.quicksdk.ex;

import android.util.Log;

/**
 * Stand-in for the QuickSDK host's ExCollector: errors that a channel adapter reports, written
 * to the Android log.
 */
public final class ExCollector {
    private ExCollector() {
    }

    public static void reportError(Exception e, ExNode node) {
        Log.e("QuickSDK", "channel error at " + node, e);
    }
}
