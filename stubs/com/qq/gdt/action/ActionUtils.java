/*
 * Each call appends one space-joined line to GDTAction.actions; nothing is sent.
 */
package com.qq.gdt.action;

/**
 * Stand-in for the GDT user-action SDK's ActionUtils: standard actions, kept in
 * GDTAction.actions.
 */
public final class ActionUtils {
    private ActionUtils() {
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.actions.add("LOGIN " + method + " " + isSuccess);
    }

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.actions.add("REGISTER " + method + " " + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        GDTAction.actions.add("PURCHASE " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + value + " " + isSuccess);
    }
}
