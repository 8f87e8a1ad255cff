/*
 * Once init is called, replaces the default uncaught-exception handler for all threads. On any
 * uncaught throwable it logs it, stores a "sys.exception" event with the full stack trace through
 * MMKVUtils, blocks the crashing thread for 3 s and then ends the process with status 0. The
 * previously installed handler is not called.
 */
package com.beldano.sdk.util;

import android.os.SystemClock;

import com.beldano.sdk.bean.EventData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import app.sdk.SdkConfigLoader;

/**
 * 异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance;
    private long lastReportTime;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogTool.e(e);
        handleException(e);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
            LogTool.e(e1);
        }
        System.exit(0);
    }

    private void handleException(Throwable throwable) {
        // A crash within 500 ms of the last one handled here is not stored again.
        long now = SystemClock.elapsedRealtime();
        // Example: if a crash is handled at 10 000 ms, one at 10 300 ms returns here without being
        // stored. lastReportTime starts at 0, so the first crash is stored.
        if (now - lastReportTime < 500) {
            return;
        }
        lastReportTime = now;
        EventData.EventsBean crashEvent = new EventData.EventsBean();
        crashEvent.event = "sys.exception";
        Map<String, Object> properties = crashEvent.properties;
        properties.put("type", "system");
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        throwable.printStackTrace(pw);
        pw.close();
        String errorLog = out.toString();
        // Unless isCrashLog is set, only stack traces that mention com.beldano.sdk are stored.
        if (!SdkConfigLoader.isCrashLog && !errorLog.contains("com.beldano.sdk")) {
            return;
        }
        properties.put("content", errorLog);
        MMKVUtils.saveEventData(crashEvent);
    }

}
