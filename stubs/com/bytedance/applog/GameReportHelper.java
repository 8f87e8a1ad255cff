/*
 * Each event becomes one space-joined line in AppLog.events, e.g. onEventLogin("wechat", true)
 * adds "onEventLogin wechat true".
 */
package com.bytedance.applog;

/**
 * Stand-in for the AppLog SDK's GameReportHelper: game events, kept in AppLog.events.
 */
public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.events.add("onEventLogin " + method + " " + isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.events.add("onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.events.add("onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + isSuccess + " " + amount);
    }
}
