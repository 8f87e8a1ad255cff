package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppLog (Toutiao attribution) SDK (no attribution service here): accepts the
 * calls and keeps what it was told in {@link #events}, one line each, e.g.
 * "init appId channel", "onResume", "onEventLogin LOGIN_USER true".
 */
public final class AppLog {
    /** 收到的上报，按顺序；测试可读、可清空 */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        events.add("init " + config.appId + " " + config.channel);
    }

    public static void onResume(Activity activity) {
        events.add("onResume");
    }

    public static void onPause(Activity activity) {
        events.add("onPause");
    }
}
