/*
 * Wraps android.util.Log so that each line names the calling class, method, file and line.
 * Verbose, debug and info output appear only while isDebug is true; warn and error always print.
 * Every public method builds its text with createLog and hands it to printLog, which picks the Log
 * level and the tag. Error lines use TAG_PUBLIC and all other levels use TAG.
 */
package com.beldano.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * 日志调试工具类
 */
public class LogTool {
    private static final String TAG = "wtj";
    public static String TAG_PUBLIC = "wtjpublic";
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    public static boolean isDebug = true;


    public static void v(String tag, String msg) {
        if (isDebug) {
            printLog(VERBOSE, createLog(tag, msg));
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            printLog(VERBOSE, createLog("", msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            printLog(INFO, createLog(tag, msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            printLog(INFO, createLog("", msg));
        }
    }

    public static void w(String tag, String msg) {
        printLog(WARN, createLog(tag, msg));
    }

    public static void w(String msg) {
        printLog(WARN, createLog("", msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            printLog(DEBUG, createLog(tag, msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            printLog(DEBUG, createLog("", msg));
        }
    }


    public static void e(String msg) {
        printLog(ERROR, createLog("", msg));
    }

    /**
     * Logs twice: once under TAG with the stack trace, and once formatted under TAG_PUBLIC. A
     * throwable with no message gives a null msg, which the StringBuilder in createLog appends as
     * "null".
     */
    public static void e(Throwable e) {
        String msg = e == null ? "" : e.getMessage();
        Log.e(TAG, msg, e);
        printLog(ERROR, createLog("", msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(TAG, tag, e);
        String msg = e == null ? "" : e.getMessage();
        printLog(ERROR, createLog(tag, msg));
    }

    public static void e(String tag, String message) {
        String msg = message == null ? "" : message;
        printLog(ERROR, createLog(tag, msg));
    }

    private static void printLog(int level, @NonNull String msg) {
        switch (level) {
            case VERBOSE:
                Log.v(TAG, msg);
                break;
            case DEBUG:
                Log.d(TAG, msg);
                break;
            case INFO:
                Log.i(TAG, msg);
                break;
            case WARN:
                Log.w(TAG, msg);
                break;
            case ERROR:
                Log.e(TAG_PUBLIC, msg);
                break;
            default:
                break;
        }
    }

    private static String createLog(String tag, String log) {
        // Frame 4 is taken as the caller of the public logging method, so createLog must be called
        // directly from those methods. An extra wrapper between them would shift which frame is
        // reported.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String fullClassName = caller.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = caller.getMethodName();
        String fileName = caller.getFileName();
        int lineNumber = caller.getLineNumber();
        StringBuilder buffer = new StringBuilder();
        if (!TextUtils.isEmpty(tag)) {
            buffer.append(tag);
        }
        buffer.append("=>>");
        buffer.append("at ");
        buffer.append("[");
        buffer.append(className).append(".");
        buffer.append(methodName);
        buffer.append("(");
        buffer.append(fileName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append(")");
        buffer.append("]");
        buffer.append(" ----> ");
        buffer.append(log);
        return buffer.toString();
    }
}
