package com.tencent.mmkv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for Tencent MMKV (com.tencent:mmkv, served only as an AAR with native code): the
 * default key-value store, kept in the application's SharedPreferences file "mmkv.default".
 * Only the members the SDK calls. defaultMMKV() also works before initialize(Context), using the
 * current application, whose store it always uses.
 */
public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static Context appContext;

    private MMKV() {
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return new MMKV();
    }

    // the current application's store (a new application, e.g. a restarted process, reads the same file)
    private static SharedPreferences sp() {
        Context context = currentApplication();
        if (context == null) context = appContext;
        if (context == null) throw new IllegalStateException("MMKV: no application yet, call MMKV.initialize(context) first");
        return context.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
        return this;
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public MMKV putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
        return this;
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public MMKV putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
        return this;
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public MMKV putString(String key, String value) {
        sp().edit().putString(key, value).apply();
        return this;
    }

    public MMKV remove(String key) {
        sp().edit().remove(key).apply();
        return this;
    }
}
