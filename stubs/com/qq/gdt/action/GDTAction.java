package com.qq.gdt.action;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GDT (Tencent ads) user-action SDK (no attribution service here): accepts the
 * calls and keeps what it was told in {@link #actions}, one line each, e.g.
 * "init setId appId channelId", "START_APP", "setUserUniqueId acc", "LOGIN LOGIN_USER true".
 */
public final class GDTAction {
    /** 收到的上报，按顺序；测试可读、可清空 */
    public static final List<String> actions = new CopyOnWriteArrayList<>();

    private GDTAction() {
    }

    public static void init(Context context, String userActionSetId, String appId, String channelId) {
        actions.add("init " + userActionSetId + " " + appId + " " + channelId);
    }

    public static void logAction(String actionType) {
        actions.add(actionType);
    }

    public static void setUserUniqueId(String id) {
        actions.add("setUserUniqueId " + id);
    }
}
