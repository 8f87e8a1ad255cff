package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GroMore ad SDK's GMMediationAdSdk (no ad server here): initialize takes the
 * config and, with an app id in it, has the mediation config at once; configLoadSuccess says so,
 * and callbacks given to registerConfigCallback are answered on the main looper once it is there.
 */
public final class GMMediationAdSdk {
    private static volatile boolean configLoaded;
    private static final List<GMSettingConfigCallback> waiting = new ArrayList<>();

    private GMMediationAdSdk() {
    }

    public static synchronized void initialize(Context context, GMAdConfig config) {
        configLoaded = config != null && !TextUtils.isEmpty(config.appId);
        if (configLoaded) {
            for (GMSettingConfigCallback callback : waiting) {
                new Handler(Looper.getMainLooper()).post(callback::configLoad);
            }
            waiting.clear();
        }
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (configLoaded) {
            new Handler(Looper.getMainLooper()).post(callback::configLoad);
        } else {
            waiting.add(callback);
        }
    }
}
