/*
 * Reads device, SIM and network facts through the SDK's static AwSDK.mApplication, falling back to
 * AwSDK.mActivity. Most getters catch every exception and answer with an empty string.
 * getProvidersName returns "unknow" and GetNetworkType returns "NONE" or "unknow" when the answer
 * is missing or unmapped. Telephony calls can throw SecurityException when permission is missing,
 * and the try blocks turn that into "".
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldano.sdk.AwSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息。返回值都不为 null（取不到时为 ""），因为会直接作为请求参数
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceUtil {

    // Prefers the application context so that a finished activity is not used. This returns null
    // if the SDK has set neither field, which every caller must handle.
    private static Context context() {
        return AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
    }

    private static TelephonyManager telephony() {
        Context context = context();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String getPackageName() {
        Context context = context();
        return context == null ? "" : context.getPackageName();
    }

    public static String getAndroidId() {
        try {
            // If context() is null, getContentResolver throws a NullPointerException, which the
            // catch turns into "".
            return nonNull(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0 的 MAC 地址，取不到时为 ""
     */
    public static String getMac() {
        try {
            // Only the first interface named wlan0, in any letter case, is used. Other interfaces
            // are skipped, so a device without wlan0 falls through to "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(":");
                    // Formats each byte as two upper-case hex digits joined by colons, e.g. bytes
                    // 0x02, 0x1A give "02:1A".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getIMEI() {
        return getImei(0);
    }

    public static String getIMEI_2() {
        return getImei(1);
    }

    // slot 0 backs getIMEI and slot 1 backs getIMEI_2.
    private static String getImei(int slot) {
        try {
            TelephonyManager tm = telephony();
            if (tm == null) return "";
            // From API 26 the per-slot getImei is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei(slot));
            }
            // Before API 26 only slot 0 has a value, taken from getDeviceId, so getIMEI_2 is
            // always "" there.
            return slot == 0 ? nonNull(tm.getDeviceId()) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIccId() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? "" : nonNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 运营商名称，未知时为 "unknow"
     */
    public static String getProvidersName() {
        TelephonyManager tm = telephony();
        String operator = tm == null ? null : tm.getSimOperator();
        // operator is a String, so this binds to the CharSequence overload and also treats "" as
        // empty. When tm is null this returns before the default branch, which dereferences tm.
        if (Kits.Empty.check(operator)) return "unknow";
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            default:
                // Codes not listed above fall back to the SIM's own operator name.
                String name = tm.getSimOperatorName();
                return Kits.Empty.check(name) ? "unknow" : name;
        }
    }

    /**
     * 网络类型：WIFI/2G/3G/4G/5G，无网络为 "NONE"，未知移动网络为 "unknow"
     */
    public static String GetNetworkType() {
        Context context = context();
        // Reads the active network through ConnectivityManager, not TelephonyManager.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // For a connected non-WIFI network, the subtype maps to a generation label. Any subtype
        // not listed, e.g. an unknown or newer code, gives "unknow".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknow";
        }
    }

    /**
     * 底部导航栏高度（px）
     */
    public static int getNavigationBarHeight(Context context) {
        // Looks up the framework dimension named navigation_bar_height. An id of 0 means the
        // resource was not found, and the result is then 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
