package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.UUID;

/**
 * Stand-in for the Aliyun one-key login SDK's PhoneNumberAuthHelper (no carrier gateway here):
 * a sign-in service that answers on the main looper with the codes of the real one.
 * checkEnvAvailable: 600024 once setAuthSDKInfo got a secret, else 600017 (failed).
 * accelerateLoginPage: success after a passed check, else failed.
 * getLoginToken: 600001 (auth page shown), then 600000 with a new token unless the page was
 * quit in between; or the code in {@link #failCode} as a failure when a test has set it.
 */
public class PhoneNumberAuthHelper {
    /** 测试设为如 "600002" 时 getLoginToken 以该码失败（用完请复位为 null） */
    public static volatile String failCode;

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String secret;
    private boolean envAvailable;
    private boolean pageShown;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public void checkEnvAvailable(int type) {
        envAvailable = !TextUtils.isEmpty(secret);
        if (envAvailable) {
            success(new TokenRet("600024", "终端支持认证", null));
        } else {
            failed(new TokenRet("600017", "AppID、Appkey解析失败", null));
        }
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preListener) {
        final boolean ok = envAvailable;
        post(() -> {
            if (ok) {
                preListener.onTokenSuccess("stand-in");
            } else {
                preListener.onTokenFailed("stand-in", new TokenRet("600017", "AppID、Appkey解析失败", null).toJsonString());
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        final String code = failCode;
        if (!TextUtils.isEmpty(code)) {
            failed(new TokenRet(code, "获取token失败", null));
            return;
        }
        if (!envAvailable) {
            failed(new TokenRet("600017", "AppID、Appkey解析失败", null));
            return;
        }
        post(() -> {
            pageShown = true;
            if (listener != null) {
                listener.onTokenSuccess(new TokenRet("600001", "唤起授权页成功", null).toJsonString());
            }
        });
        // 授权页上的"一键登录"：页面仍开着才给 token
        post(() -> {
            if (pageShown && listener != null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                listener.onTokenSuccess(new TokenRet("600000", "获取token成功", token).toJsonString());
            }
        });
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void success(final TokenRet ret) {
        post(() -> {
            if (listener != null) {
                listener.onTokenSuccess(ret.toJsonString());
            }
        });
    }

    private void failed(final TokenRet ret) {
        post(() -> {
            if (listener != null) {
                listener.onTokenFailed(ret.toJsonString());
            }
        });
    }
}
