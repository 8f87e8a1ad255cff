package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu ads conversion SDK (no attribution service here): accepts the calls
 * and keeps the reports in {@link #actions}, one line each, e.g. "init 123 key", "REGISTER",
 * "PURCHASE {"purchase_money":600}", "onRequestPermissionsResult 1024 [..] [0]".
 */
public final class BaiduAction {
    /** 收到的上报，按顺序；测试可读、可清空 */
    public static final List<String> actions = new CopyOnWriteArrayList<>();

    private BaiduAction() {
    }

    public static void setPrintLog(boolean printLog) {
    }

    public static void init(Context context, long appId, String appSecret) {
        actions.add("init " + appId + " " + appSecret);
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void setPrivacyStatus(int status) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        actions.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    public static void logAction(String actionType) {
        actions.add(actionType);
    }

    public static void logAction(String actionType, JSONObject param) {
        actions.add(actionType + " " + param);
    }
}
