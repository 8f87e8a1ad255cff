/*
 * Exposes native SDK actions to JavaScript running in a web page, with each @JavascriptInterface
 * method logging under the "aw_h5js" tag. Since bridge calls arrive on a WebView background
 * thread, anything that shows UI or touches the float ball is posted to the main looper. Storage
 * syncs, sharing and payment run directly on the calling thread. Most account actions first pass
 * LoginManager.logoutIfNotLoggedIn, which ends the session and reopens the login page when no
 * token or session exists. The activity field is the one piece of instance state, and it is handed
 * to dialogs, the browser, app launches, sharing and the WeChat fallback.
 */
package app.sdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.base.ResultCallback;
import app.dialog.AlterPasswordDialog;
import app.dialog.AliasDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.DeviceInfoDialog;
import app.dialog.SwitchAccountDialog;
import app.sdk.request.SdkRequests;
import app.wechat.WeChatLauncher;

public class JsBridge {
    /**
     * Stays null when the no-argument constructor is used, and every method that passes it on
     * (progress dialog, browser, app launch, sharing, WeChat fallback) then passes null.
     */
    public Activity activity;

    public JsBridge() {
    }

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void toast(String msg) {
        LogTool.d("aw_h5js", msg);
        ToastUtil.toast(msg);
    }

    @JavascriptInterface
    public void callBackFloatUrl(String msg) {
        LogTool.d("aw_h5js", msg);
    }

    @JavascriptInterface
    public void queryRollMsg() {
        LogTool.d("aw_h5js");
        // When the roll-message view is not open, the request is skipped entirely and nothing is
        // reported back to the page.
        if (!RollMsgView.isOpen) return;
        SdkRequests.requestRollMsg(true);
    }

    @JavascriptInterface
    public void closeFloatBall() {
        LogTool.d("aw_h5js");
        // The flag changes at once on the bridge thread, while the hide itself runs later on the
        // main thread.
        FloatBallHelper.isClose = true;
        // The method reference evaluates FloatBallHelper.get() now, on the bridge thread; only
        // hideFloatBall is deferred to the main looper.
        MainLooper.getInstance().post(FloatBallHelper.get()::hideFloatBall);
    }

    @JavascriptInterface
    public void showFloatBall() {
        LogTool.d("aw_h5js");
        FloatBallHelper.isClose = false;
        MainLooper.getInstance().post(FloatBallHelper.get()::showFloatBall);
    }

    @JavascriptInterface
    public void showHintMsg() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() ->
                new DeviceInfoDialog().show()
        );
    }

    @JavascriptInterface
    public void reportEvent(String json) {
        LogTool.d("aw_h5js", json);
        EventData.EventsBean eventsBean = null;
        // A malformed JSON string is logged here, and an empty result falls through to the same
        // null check below, so both cases end without storing anything.
        try {
            eventsBean = FastJsonUtils.toObj(json, EventData.EventsBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        if (eventsBean == null) {
            LogTool.e("eventsBean is null!");
            return;
        }
        // The event is only persisted locally here; nothing is sent over the network by this
        // method.
        MMKVUtils.saveEventData(eventsBean);
    }

    @JavascriptInterface
    public void loginFailure() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            ToastUtil.toast(ResourceUtil.getString("aw_login_lose"));
            // The toast comes before logout, and logout then clears stored data and reopens the
            // login page.
            LoginManager.logout();
        });
    }

    @JavascriptInterface
    public void changeLogin() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            // logoutIfNotLoggedIn has already shown the "not logged in" toast and logged out when
            // it returns true, so this runnable just stops.
            if (LoginManager.logoutIfNotLoggedIn()) return;
            SwitchAccountDialog.show();
        });
    }

    @JavascriptInterface
    public void isCertification() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.logoutIfNotLoggedIn()) return;
                // The progress dialog appears before the user-info request, and nothing in this
                // method closes it.
                ProgressDialogUtil.getInstance().show(activity);
                SdkRequests.queryUserInfo(new ResultCallback<QueryUserInfoBean>() {
                    @Override
                    public void onSuccess(QueryUserInfoBean bean) {
                        super.onSuccess(bean);
                        // Auth info is updated only for certified accounts (is_cert == 1); a null
                        // bean, null data or an uncertified user leaves the auth state untouched.
                        if (bean != null && bean.data != null && bean.data.is_cert == 1) {
                            QueryUserInfoBean.DataBean data = bean.data;
                            AuthManager.updateAuthInfo(
                                    data.is_adult,
                                    data.sex,
                                    data.age,
                                    data.birth_date,
                                    data.left_play_time,
                                    data.msg
                            );
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void bindPhone() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.logoutIfNotLoggedIn()) return;
                ProgressDialogUtil.getInstance().show(activity);
                SdkRequests.queryUserInfo(new ResultCallback<QueryUserInfoBean>() {
                    @Override
                    public void onSuccess(QueryUserInfoBean bean) {
                        super.onSuccess(bean);
                        // Only an explicit is_bind_mobile == 1 stops here, so a null bean or null
                        // data still opens the bind dialog.
                        if (bean != null && bean.data != null && bean.data.is_bind_mobile == 1) {
                            ToastUtil.toast(ResourceUtil.getString("aw_phone_is_bind"));
                            return;
                        }
                        new BindPhoneDialog().show();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void bindWX() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(this::authorizeWx);
    }

    private void authorizeWx() {
        if (LoginManager.logoutIfNotLoggedIn()) return;
        // With no WeChat app id configured, authorization is delegated through
        // SdkRequests.openWeChat with the "authorize" action; otherwise the WeChat SDK is called
        // directly.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkRequests.openWeChat(activity, "authorize");
        } else {
            WeChatLauncher.authorize();
        }
    }

    @JavascriptInterface
    public void setAccountAlias() {
        LogTool.d("aw_h5js");
        // Unlike changePassword, the alias dialog opens without a login check.
        MainLooper.getInstance().post(() ->
                new AliasDialog().show()
        );
    }

    @JavascriptInterface
    public void changePassword() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            if (LoginManager.logoutIfNotLoggedIn()) return;
            new AlterPasswordDialog().show();
        });
    }

    /**
     * Runs on the bridge thread and stores the string exactly as received; when no user info is
     * cached, the call is silently ignored.
     */
    @JavascriptInterface
    public void syncPassWord(String md5PW) {
        LogTool.d("aw_h5js");
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.pwd = md5PW;
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    @JavascriptInterface
    public void syncBindPhone(String phone) {
        LogTool.d("aw_h5js");
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            // The bound flag is set even when the number does not match the masking pattern below.
            dataBean.is_bind_mobile = 1;
            // mask the middle four digits
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            dataBean.mobile = phone;
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        LogTool.d("aw_h5js", url);
        // The url is captured by the lambda, and the browser is opened later on the main thread.
        MainLooper.getInstance().post(() -> openBrowserUrl(url));
    }

    private void openBrowserUrl(String url) {
        Kits.App.openBrowser(activity, url);
    }

    @JavascriptInterface
    public void startApplication(String packageName, String classFullName) {
        LogTool.d("aw_h5js", classFullName);
        MainLooper.getInstance().post(() -> startAppByPackage(packageName, classFullName));
    }

    private void startAppByPackage(String packageName, String classFullName) {
        Kits.App.startApplication(activity, packageName, classFullName);
    }

    @JavascriptInterface
    public void share(String type) {
        LogTool.d("aw_h5js", type);
        // Called directly on the bridge thread, with an empty string as the third argument.
        ShareHelper.shareToApp(activity, type, "");
    }

    @JavascriptInterface
    public void weChatSharePicture(String url, int friendCircle) {
        LogTool.d("aw_h5js", url);
        ShareHelper.shareImageFromUrl(activity, url, friendCircle);
    }

    @JavascriptInterface
    public void weChatShareUrl(String url, String title, String description, int friendCircle) {
        LogTool.d("aw_h5js", url);
        ShareHelper.shareUrl(activity, url, title, description, friendCircle);
    }

    @JavascriptInterface
    public void awCoinRecharge(String payJson) {
        LogTool.d("aw_h5js", payJson);
        // Calls arriving within the 1000 ms fast-click window are dropped before any parsing, so
        // duplicate taps from the page cannot start two payments.
        if(ClickUtils.isFastClick(1000)) return;
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        // Without cached user info there is no account for site_uid, so nothing happens.
        if (dataBean != null) {
            PayData payData = null;
            try {
                payData = FastJsonUtils.toObj(payJson, PayData.class);
            } catch (Exception e) {
                LogTool.e(e);
            }
            if (payData == null) {
                LogTool.e("payData is null!");
                return;
            }

            // These three values overwrite whatever the page's JSON carried: currency is always
            // CNY, the order is marked as H5, and site_uid comes from the stored account.
            payData.amount_unit = "CNY";
            payData.setH5(true);
            payData.site_uid = dataBean.account;
            String payType = payData.getPayType();
            boolean isInstalled;
            // Only "PAY_WEIXIN" checks for WeChat; every other pay type is treated as Alipay.
            if (payType.equals("PAY_WEIXIN")) {
                isInstalled = Kits.Package.isWXInstalled();
            } else {
                isInstalled = Kits.Package.isAliPayInstalled();
            }
            // If the required app is missing, the call ends without a toast or a callback to the
            // page.
            if (isInstalled) {
                SdkRequests.pay(payType, payData);
            }
        }
    }

    @JavascriptInterface
    public void startMiniProgram(String weChatId, String path, int enVersionType) {
        LogTool.d("aw_h5js", "userName:" + weChatId + ",path:" +
                path + ",type:" + enVersionType);
        MainLooper.getInstance().post(() ->
                startMiniProgramInternal(weChatId, path, enVersionType));
    }

    private void startMiniProgramInternal(String weChatId, String path, int enVersionType) {
        if (LoginManager.logoutIfNotLoggedIn()) return;
        // This uses the same fallback as authorizeWx: with no WeChat app id, the server-side
        // openWeChat path gets the "start_mini_program" action, with an empty string in its fourth
        // slot.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkRequests.openWeChat(activity, "start_mini_program", weChatId, path, "", enVersionType);
        } else {
            WeChatLauncher.startMiniProgram(weChatId, path, enVersionType);
        }
    }
}
