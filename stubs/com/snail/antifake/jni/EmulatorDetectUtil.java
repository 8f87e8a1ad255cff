/*
 * Judges emulators from Build string fields alone, never reading the context; startsWith compares
 * case-sensitively while contains lowercases both sides, and a null field never matches.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

/**
 * Small replacement for the native emulator check library (not served as a usable package):
 * isEmulator(context) is true when the device's build properties carry the marks of common emulators.
 */
public final class EmulatorDetectUtil {
    private EmulatorDetectUtil() {
    }

    public static boolean isEmulator(Context context) {
        return startsWith(Build.FINGERPRINT, "generic", "unknown")
                || contains(Build.FINGERPRINT, "emulator", "sdk_gphone", "vbox")
                || contains(Build.MODEL, "google_sdk", "Emulator", "Android SDK built for")
                || contains(Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttVM")
                || contains(Build.PRODUCT, "sdk", "emulator", "simulator", "vbox86p", "nox")
                || contains(Build.MANUFACTURER, "Genymotion")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"));
    }

    private static boolean startsWith(String value, String... marks) {
        if (value == null) {
            return false;
        }
        for (String m : marks) {
            if (value.startsWith(m)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, String... marks) {
        if (value == null) {
            return false;
        }
        String v = value.toLowerCase();
        for (String m : marks) {
            if (v.contains(m.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
