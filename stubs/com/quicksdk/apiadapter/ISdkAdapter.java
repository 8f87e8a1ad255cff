package com.quicksdk.apiadapter;

import android.app.Activity;

/**
 * Stand-in for the QuickSDK host's ISdkAdapter: what a channel plug-in's SdkAdapter implements.
 */
public interface ISdkAdapter {
    void init(Activity activity);

    void checkUpdate(Activity activity);

    void exit(Activity activity);

    boolean isShowExitDialog();

    String getSdkSubVersion();

    String getChannelSdkVersion();
}
