/*
 * Runs account login, registration and WeChat phone binding through AccountApi, with requests on
 * the io scheduler and results on the main thread. Each call builds its parameters with
 * buildRequestParams, which adds device fields and an MD5 signature. Login and registration first
 * read a share code from the clipboard into the static shareCode, which then rides along as "ext".
 * Every successful path ends in onLoginSuccess, which stores the session, reloads the float web
 * view, reports to the channel, refreshes coins and auth, and shows the float ball. The static
 * flags isBindVisitor and shareCode are shared by all calls and are read when parameters are
 * built.
 */
package app.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.ShareCodeData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

import app.base.ResultCallback;
import app.coin.CoinState;
import app.dialog.BindPhoneDialog;
import app.net.ApiError;
import app.net.RxSchedulers;
import app.sdk.request.AccountApi;
import sdk.channel.ChannelReporter;

public class LoginApi {
    /**
     * When true, a request that has a login type carries bind_visitor=1; this class only reads it.
     */
    public static boolean isBindVisitor;
    /**
     * Empty until a clipboard share code is found; once set, it is never re-read and is sent with
     * every later login or registration.
     */
    public static String shareCode = "";

    public static void loginAccount(final String account, final String pwd, final String phone,
                                    final String captcha, final String loginType) {
        // The progress dialog is shown on the caller's thread right away, while clipboard reading
        // and the request happen in the posted runnable.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // This must run before buildRequestParams so that a newly found share code is
                // included in "ext" and in the signature.
                readShareCodeFromClipboard();
                HashMap<String, String> map = buildRequestParams(account, phone, pwd, captcha, loginType);
                AccountApi.loginApi().getLoginResult(map).compose(RxSchedulers.io()).compose(RxSchedulers.mainThread()).subscribe(new ResultCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean loginResultBean) {
                        super.onSuccess(loginResultBean);
                        // The one-key login page is closed with true on any success callback, even
                        // when the bean turns out to be null below.
                        if (loginType.equals("LOGIN_ONEKEY"))
                            OneKeyLoginHelper.finishLoginPage(true);
                        if (loginResultBean == null) {
                            ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                            return;
                        }
                        onLoginSuccess(loginResultBean.data, true);
                    }

                    @Override
                    public void onError(ApiError e) {
                        // For WeChat login, error type 406 opens the bind-phone dialog with the
                        // error's data and skips super.onError, so no default error handling runs.
                        if (e.getType() == 406 && loginType.equals("LOGIN_WEIXIN")) {
                            // 微信登录需要先绑定手机号
                            new BindPhoneDialog().showDialog(true, e.getData());
                            return;
                        }
                        // Every other failure closes a one-key login page with false before the
                        // default error handling.
                        if (loginType.equals("LOGIN_ONEKEY")) OneKeyLoginHelper.finishLoginPage(false);
                        super.onError(e);
                    }
                });
            }
        });
    }

    // 微信登录绑定手机号
    public static void bindWxPhone(final String phone, final String phoneToken,
                                    final String wxToken, final ResultCallback<LoginResultBean> listener) {
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        // With loginType "" the wxToken (in the pwd slot) is sent as "wx", no login_type, ext or
        // bind_visitor is added, and phoneToken (in the captcha slot) goes out as "captcha",
        // because "" matches neither WEIXIN nor ONEKEY.
        HashMap<String, String> map = buildRequestParams("", phone, wxToken, phoneToken, "");
        AccountApi.loginApi().WXLoginBindPhone(map).compose(RxSchedulers.io()).compose(RxSchedulers.mainThread()).subscribe(new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                super.onSuccess(loginResultBean);
                if (loginResultBean == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                    return;
                }
                // The caller's listener is told before the session is saved and the float ball is
                // shown.
                if (listener != null) listener.onSuccess(loginResultBean);
                onLoginSuccess(loginResultBean.data, true);
            }
        });
    }

    public static void registerAccount(final String account, final String pwd, final String phone,
                                       final String captcha, final String loginType, final boolean isReShowLogin) {
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                readShareCodeFromClipboard();
                HashMap<String, String> map = buildRequestParams(account, phone, pwd, captcha, loginType);
                AccountApi.loginApi().getRegisterResult(map).compose(RxSchedulers.io()).compose(RxSchedulers.mainThread()).subscribe(new ResultCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean loginResultBean) {
                        super.onSuccess(loginResultBean);
                        if (loginResultBean == null) {
                            ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                            return;
                        }
                        onLoginSuccess(loginResultBean.data, true);
                    }

                    @Override
                    public void onError(ApiError e) {
                        super.onError(e);
                        // After the default error handling, a registration started from auto-login
                        // can reopen the login page so the user is not left without one.
                        if (isReShowLogin) LoginManager.showLoginPage(AwSDK.mActivity);
                    }
                });
            }
        });
    }

    // 剪贴板中的分享码, 仅在尚未读取时读取
    public static void readShareCodeFromClipboard() {
        // Reads only while shareCode is empty, so the first share code found stays in effect.
        if (Kits.Empty.check(shareCode)) {
            String text = Kits.App.getClipboardContent(AwSDK.mActivity);
            if (!Kits.Empty.check(text) && text.startsWith("awsdk_share:")) {
                // replace strips every occurrence of the prefix, e.g. "awsdk_share:abc" becomes
                // "abc".
                shareCode = text.replace("awsdk_share:", "");
            }
        }
    }

    public static HashMap<String, String> buildRequestParams(String account, String phone, String pwd,
                                                             String captcha, String loginType
    ) {
        HashMap<String, String> map = new HashMap<>();
        // Empty inputs are left out of the map, so they are also left out of the signed string.
        if (!Kits.Empty.check(account)) map.put("account", account);
        if (!Kits.Empty.check(phone)) map.put("phone", phone);
        if (!Kits.Empty.check(pwd)) {
            // An empty login type is the WeChat phone-binding path, where this slot holds the
            // WeChat token and goes out as "wx"; every other caller sends it as "password".
            if (TextUtils.isEmpty(loginType)) map.put("wx", pwd);
            else map.put("password", pwd);
        }
        // ext and bind_visitor are added only when a login type is present, so bindWxPhone never
        // sends them.
        if (!Kits.Empty.check(loginType)) {
            map.put("login_type", loginType);
            if (!Kits.Empty.check(shareCode)) map.put("ext", FastJsonUtils.toJson(new ShareCodeData(shareCode)));
            if (isBindVisitor) map.put("bind_visitor", "1");
        }
        if (!Kits.Empty.check(captcha)) {
            // For WeChat and one-key login, the captcha slot carries a session id rather than a
            // captcha.
            if (loginType.equals("LOGIN_WEIXIN") || loginType.equals("LOGIN_ONEKEY")) map.put("session_id", captcha);
            else map.put("captcha", captcha);
        }
        map.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);
        map.put("app_version", Kits.Package.getVersionName());
        map.put("app_id", Constants.APP_ID);
        map.put("imei", Constants.IMEI);
        map.put("imei2", Constants.IMEI2);
        map.put("oaid", Constants.OAID);
        map.put("ipv4", Constants.IPV4);
        map.put("ipv6", Constants.IPV6);
        map.put("android_id", DeviceUtil.getAndroidId());
        map.put("mac", DeviceUtil.getMac());
        map.put("isp", DeviceUtil.getProvidersName());
        map.put("machine_name", Build.MODEL);
        map.put("network", DeviceUtil.GetNetworkType());
        map.put("os", "android");
        map.put("package_name", DeviceUtil.getPackageName());
        // The timestamp is in milliseconds, so every call produces a different signature.
        map.put("time", "" + System.currentTimeMillis());
        // An empty channel id is sent as "0" rather than being omitted.
        map.put("channel_id", Kits.Empty.check(ChannelReporter.channelId) ? "0" : ChannelReporter.channelId);
        boolean isEmulator = EmulatorDetectUtil.isEmulator(AwSDK.mActivity);
        map.put("is_simulator", isEmulator ? "true" : "false");
        // Sorting by key fixes the order of the signed string; sign is computed as MD5 of that
        // string plus APP_KEY and is added afterwards, so it is not part of its own input, and any
        // entry added after this point would not be covered.
        Map<String, String> treeMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(treeMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        return map;
    }

    public static void onLoginSuccess(LoginResultBean.DataBean dataBean, boolean isShowToast) {
        // The session is stored and isLoggedIn set before the web view reload and the refreshes
        // that follow.
        LoginManager.saveLoginData(dataBean);
        FloatBallHelper.get().webViewReLoad();
        ChannelReporter.reportLogin(dataBean.type);
        // new_user == 1 marks a registration: the toast then reads the "aw_reg" text followed by
        // "aw_success", and a register report is sent in addition to the login report.
        boolean isLogin = dataBean.new_user != 1;
        if (isShowToast) ToastUtil.toast(
                (isLogin ? ResourceUtil.getString("aw_login") :
                        ResourceUtil.getString("aw_reg")) +
                        ResourceUtil.getString("aw_success")
        );
        if (!isLogin) ChannelReporter.reportRegister(dataBean.type);
        CoinState.refresh();
        FloatBallHelper.get().showFloatBall();
        AuthManager.refreshAuthState();
    }
}
