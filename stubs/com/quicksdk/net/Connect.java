/*
 * Both login overloads run check, which reads AW_BASE_URL on the calling thread and gives the
 * verify result to a callback that drops it when the notifier is null. verify returns the first
 * failure reason: unset URL, empty token, a status other than 200 as "HTTP 404", the body's msg or
 * else "code N" (a missing code gives "code 0"), or an exception's message.
 */
package com.quicksdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the QuickSDK host's Connect: before the host hands a channel login to the game it
 * checks the user's token with the SDK's HTTP server, GET {@code <AW_BASE_URL>my/info?token=<token>}
 * (AW_BASE_URL: the application's meta-data, ending with "/"), on a background thread. A reply
 * with HTTP 200 and JSON "code" 200 calls notifier.onSuccess(userInfo) on the main looper;
 * anything else calls onFailed(reason, "").
 */
public class Connect {
    private static final Connect INSTANCE = new Connect();

    private interface Result {
        void done(String error);
    }

    private Connect() {
    }

    public static Connect getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, final UserInfo userInfo, final LoginNotifier notifier) {
        check(activity, userInfo, error -> {
            if (notifier == null) {
                return;
            }
            if (error == null) {
                notifier.onSuccess(userInfo);
            } else {
                notifier.onFailed(error, "");
            }
        });
    }

    public void login(Activity activity, final UserInfo userInfo, final SwitchAccountNotifier notifier) {
        check(activity, userInfo, error -> {
            if (notifier == null) {
                return;
            }
            if (error == null) {
                notifier.onSuccess(userInfo);
            } else {
                notifier.onFailed(error, "");
            }
        });
    }

    private static void check(Context context, final UserInfo userInfo, final Result result) {
        final String base = baseUrl(context);
        new Thread(() -> {
            final String error = verify(base, userInfo == null ? null : userInfo.getToken());
            new Handler(Looper.getMainLooper()).post(() -> result.done(error));
        }, "quicksdk-connect").start();
    }

    private static String baseUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("AW_BASE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 返回 null 表示用户有效，否则是失败原因 */
    private static String verify(String base, String token) {
        if (TextUtils.isEmpty(base)) {
            return "AW_BASE_URL 未配置";
        }
        if (TextUtils.isEmpty(token)) {
            return "token 为空";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + "my/info?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return "HTTP " + status;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject body = new JSONObject(out.toString("UTF-8"));
            if (body.optInt("code") == 200) {
                return null;
            }
            return body.optString("msg", "code " + body.optInt("code"));
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
