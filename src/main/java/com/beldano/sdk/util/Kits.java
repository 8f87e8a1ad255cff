/*
 * General helpers grouped into nested classes. Empty does null-or-empty checks. Package reads
 * manifest and package data through the static AwSDK context. App launches other apps, the browser
 * and the clipboard from a live Activity. The top-level methods sort signing parameters, rewrite
 * URL parameters and validate form input. The check* validators show a toast on failure, except
 * checkName, which never does. checkIdCard shows one only when its flag is set.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.beldano.sdk.AwSDK;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具：判空、包信息、启动应用、参数排序、输入校验
 */
public class Kits {

    /**
     * Java picks the overload by static type. A value declared as Object only gets a null test,
     * even if it is an empty String or list.
     */
    public static class Empty {
        public static boolean check(Object obj) {
            return obj == null;
        }

        public static boolean check(CharSequence str) {
            return str == null || str.length() == 0;
        }

        public static boolean check(Collection<?> list) {
            return list == null || list.isEmpty();
        }

        public static boolean check(Map<?, ?> map) {
            return map == null || map.isEmpty();
        }

        /**
         * 非空且只含数字
         */
        public static boolean isDigitsOnly(String str) {
            // The check guards against an empty string, for which TextUtils.isDigitsOnly would
            // return true.
            return !check(str) && TextUtils.isDigitsOnly(str);
        }
    }

    public static class Package {

        /**
         * Same lookup as in DeviceUtil: application first, then activity. It may be null.
         */
        private static Context context() {
            return AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        }

        /**
         * AndroidManifest 中 application 的 meta-data，没有时返回 ""
         */
        public static String getAppMetaData(String key) {
            try {
                Context context = context();
                // A null context throws here, and the catch returns "".
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Object value = info.metaData == null ? null : info.metaData.get(key);
                // Non-string meta-data such as numbers is turned into text through String.valueOf.
                return value == null ? "" : String.valueOf(value);
            } catch (Exception e) {
                LogTool.e(e);
                return "";
            }
        }

        public static String getVersionName() {
            // context() must be non-null here: this call is outside any try block.
            PackageInfo info = getPackageInfo(context().getPackageName());
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        public static int getVersionCode() {
            PackageInfo info = getPackageInfo(context().getPackageName());
            // Uses the int versionCode field, which is 0 when the package info cannot be read.
            return info == null ? 0 : info.versionCode;
        }

        public static String getProcessName(Context context) {
            // From API 28 the platform reports the process name directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            // Before API 28, the running processes are scanned for this process's pid. If none
            // matches, or the list is null, the package name is returned.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == android.os.Process.myPid()) {
                        return process.processName;
                    }
                }
            }
            return context.getPackageName();
        }

        /**
         * Installation is judged by whether package info exists for the fixed package name.
         */
        public static boolean isWXInstalled() {
            return getPackageInfo("com.tencent.mm") != null;
        }

        public static boolean isAliPayInstalled() {
            return getPackageInfo("com.eg.android.AlipayGphone") != null;
        }

        /**
         * Returns null for an empty name, or for a package that is not installed, whose lookup
         * throws NameNotFoundException.
         */
        private static PackageInfo getPackageInfo(String packageName) {
            if (Empty.check(packageName)) return null;
            try {
                return context().getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class App {

        public static void startApplication(Activity activity, String packageName, String className) {
            startApplication(activity, packageName, className, null);
        }

        /**
         * 启动指定应用：className 为空或是网址时用应用的启动页；应用未安装时，网址用浏览器打开，否则提示安装 appName
         */
        public static void startApplication(Activity activity, String packageName, String className, String appName) {
            if (ContextUtil.isDestroy(activity)) return;
            // A className that starts with "http" is treated as a fallback web address, not an
            // activity class.
            boolean isUrl = !Empty.check(className) && className.startsWith("http");
            Intent intent = null;
            // An intent is built only if the package is installed. Otherwise intent stays null and
            // control goes to the fallback.
            if (Package.getPackageInfo(packageName) != null) {
                // getLaunchIntentForPackage may return null for a package with no launcher
                // activity, which also leads to the fallback.
                if (Empty.check(className) || isUrl) {
                    intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                } else {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(packageName, className);
                }
            }
            // FLAG_ACTIVITY_NEW_TASK starts the target in its own task. The early return skips the
            // fallback only when startActivity succeeds.
            if (intent != null) {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    LogTool.e(e);
                }
            }
            // Fallback order: open the address in a browser, otherwise show an install hint if
            // appName is given; with neither, nothing happens.
            if (isUrl) {
                openBrowser(activity, className);
            } else if (!Empty.check(appName)) {
                ToastUtil.toast("请先安装" + appName);
            }
        }

        public static void openBrowser(Activity activity, String url) {
            if (ContextUtil.isDestroy(activity) || Empty.check(url)) return;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

        public static void copyClipboard(Activity activity, String text) {
            if (ContextUtil.isDestroy(activity)) return;
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        }

        /**
         * 剪贴板的文本，没有时返回 ""
         */
        public static String getClipboardContent(Activity activity) {
            if (ContextUtil.isDestroy(activity)) return "";
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Every link in this chain is checked before item 0 is read: a missing clip or a clip
            // with no items gives "".
            if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip() == null
                    || cm.getPrimaryClip().getItemCount() == 0) {
                return "";
            }
            // coerceToText also gives text for clips that hold a URI or an intent instead of plain
            // text.
            CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(activity);
            return text == null ? "" : text.toString();
        }
    }

    /**
     * 按 key 升序排列（用于签名）
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) return null;
        // TreeMap orders keys by natural String order (case-sensitive, "B" before "a"). The copy
        // leaves the caller's map unchanged.
        return new TreeMap<>(map);
    }

    /**
     * 把 url 中参数 key 的值换成 value，没有该参数时原样返回
     */
    public static String changeParamForKey(String url, String key, String value) {
        if (Empty.check(url) || Empty.check(key)) return url;
        // Pattern.quote makes the key match literally. The group keeps the "?" or "&" and the "=".
        // The value runs up to the next "&" or "#".
        Matcher matcher = Pattern.compile("([?&]" + Pattern.quote(key) + "=)[^&#]*").matcher(url);
        // Every occurrence of the parameter is replaced. quoteReplacement stops "$" or "\" in the
        // value acting as group references. For example, url "a?x=1&y=2", key "y" and value "5"
        // give "a?x=1&y=5".
        return matcher.replaceAll("$1" + Matcher.quoteReplacement(value == null ? "" : value));
    }

    public static boolean isNetConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLandscapeScreen(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isToday(Date date) {
        // Both calendars use the default time zone and locale, so "today" is the local calendar
        // day. A null date makes setTime throw.
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isOnMainThread() {
        // myLooper is null on threads without a Looper, which returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 下载网络图片（需在子线程调用），失败返回 null
     */
    public static Bitmap urlToBitmap(String imgUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imgUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // decodeStream returns null, without throwing, when the bytes are not an image.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * 手机号：1 开头的 11 位数字，不合法时提示
     */
    public static boolean checkPhone(String phone) {
        // The pattern allows exactly 11 digits, the first being 1, e.g. "13800000000".
        if (!Empty.check(phone) && phone.matches("^1\\d{10}$")) return true;
        ToastUtil.toast("请输入正确的手机号码");
        return false;
    }

    /**
     * 密码：6-20 位，不含空白，不合法时提示
     */
    public static boolean checkPW(String pw) {
        // \S excludes spaces, tabs and line breaks anywhere in the password.
        if (!Empty.check(pw) && pw.matches("^\\S{6,20}$")) return true;
        ToastUtil.toast("请输入6-20位密码");
        return false;
    }

    /**
     * 短信验证码：4-6 位数字，不合法时提示
     */
    public static boolean checkVerifyCode(String code) {
        if (!Empty.check(code) && code.matches("^\\d{4,6}$")) return true;
        ToastUtil.toast("请输入正确的验证码");
        return false;
    }

    /**
     * 账号别名：不为空、不超过 20 位，不合法时提示
     */
    public static boolean checkAccountAlias(String alias) {
        // trim() rejects input made only of spaces. The 20-character limit counts the untrimmed
        // length.
        if (!Empty.check(alias) && alias.trim().length() > 0 && alias.length() <= 20) return true;
        ToastUtil.toast("请输入20位以内的账号别名");
        return false;
    }

    /**
     * 姓名：2-20 个汉字，可用 · 分隔（不提示）
     */
    public static boolean checkName(String name) {
        // The pattern allows runs of characters in the range 4E00 to 9FA5, joined by single "·"
        // separators. The length limit counts the separators too.
        return !Empty.check(name) && name.length() >= 2 && name.length() <= 20
                && name.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    }

    /**
     * 18 位身份证号（含校验位），toast 为 true 时不合法会提示
     */
    public static boolean checkIdCard(String idCard, boolean toast) {
        // The first 17 characters must be digits and the last may be a digit or X, in either case.
        boolean valid = !Empty.check(idCard) && idCard.matches("^\\d{17}[\\dXx]$");
        if (valid) {
            int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            // Each of the first 17 digits is multiplied by the weight at the same position, and
            // the products are added.
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * weight[i];
            }
            // sum % 11 indexes the 11-character string. The character found there must equal the
            // last character, compared in upper case.
            valid = "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
        }
        // Failure shows a toast only when the caller asks for it; success never does.
        if (!valid && toast) {
            ToastUtil.toast("请输入正确的身份证号码");
        }
        return valid;
    }
}
