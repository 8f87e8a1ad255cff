/*
 * Turns on phone-number one-key login when the fetched login-type lists ask for it, and routes the
 * auth helper's results into the SDK's login dialogs. init creates the shared
 * PhoneNumberAuthHelper once, with a token listener, and starts an environment check. A 600024
 * result from that check runs preLogin. requestLoginToken builds the auth page UI and asks for a
 * token, and a 600000 result sends that token to LoginApi.loginAccount. Failures clear
 * oneKeyAvailable and fall back to PhoneLoginDialog or LoginDialog. The static fields authHelper,
 * initialized, oneKeyAvailable and switchMode are shared by every method.
 */
package app.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.R;
import app.base.AwDialog;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.LoginDialog;
import app.dialog.PhoneLoginDialog;
import app.coin.CoinState;

public class OneKeyLoginHelper {
    /**
     * Stays null until init gets past its config checks. finishLoginPage and hideLoginLoading
     * guard against null, and requestLoginToken falls back to the phone dialog while it is null.
     */
    public static PhoneNumberAuthHelper authHelper;
    /**
     * Set only after a one-key entry is found. An init call that returns early leaves it false, so
     * init can run again once the login lists change.
     */
    public static volatile boolean initialized;
    /**
     * Starts true. It is cleared by any token failure, by a pre-login failure, and by a missing or
     * empty secret in the config. Only a 600000 token result sets it true again. While it is
     * false, requestLoginToken skips the auth page.
     */
    public static boolean oneKeyAvailable = true;
    /**
     * True from the moment requestLoginToken opens the auth page until a pre-login succeeds or the
     * phone dialog fallback is used. While it is true, a pre-login failure opens LoginDialog.
     */
    public static boolean switchMode = false;

    public static boolean isSwitchMode() {
        return switchMode;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setSwitchMode(boolean switchMode) {
        OneKeyLoginHelper.switchMode = switchMode;
        return switchMode;
    }

    public static void retryPreLogin() {
        preLogin();
    }

    /**
     * 一键登录初始化操作
     */
    public static void init() {
        if (initialized) {
            return;
        }
        // With both lists empty there is nothing to look for, so the method returns without
        // setting initialized.
        if (Kits.Empty.check(Constants.LOGIN_TYPE_LIST1) && Kits.Empty.check(Constants.LOGIN_TYPE_LIST2)) {
            return;
        }
        // One "LOGIN_ONEKEY" entry in either list is enough.
        boolean hasOneKey = false;
        if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST1)) {
            if (Constants.LOGIN_TYPE_LIST1.contains("LOGIN_ONEKEY")) {
                hasOneKey = true;
            }
        }
        if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST2)) {
            if (Constants.LOGIN_TYPE_LIST2.contains("LOGIN_ONEKEY")) {
                hasOneKey = true;
            }
        }
        if (!hasOneKey) {
            LogTool.e("服务端接口未配置手机一键登录");
            return;
        }
        // Set before the helper is built, so a second init call returns at the top instead of
        // registering a second listener.
        initialized = true;
        authHelper = PhoneNumberAuthHelper.getInstance(AwSDK.mActivity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // The codes are tested with separate ifs, and only these three codes cause any
                    // action.
                    if ("600024".equals(tokenRet.getCode())) {
                        LogTool.e("本机终端⽹络环境⽀持⼀键登录" + ret);
                        retryPreLogin();
                    }
                    if ("600001".equals(tokenRet.getCode())) {
                        LogTool.e("唤起授权页成功：" + ret);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        LogTool.e("获取token成功：" + ret);
                        oneKeyAvailable = true;
                        // The fast-click guard drops a repeated success inside its window. It runs
                        // after oneKeyAvailable is set, so a dropped result still marks one-key as
                        // usable.
                        if (ClickUtils.isFastClick()) {
                            LogTool.e("登录防爆点击");
                            return;
                        }
                        // The loading spinner is hidden before the login call. The token itself is
                        // the only credential passed, and the login type is "LOGIN_ONEKEY".
                        hideLoginLoading();
                        LoginApi.loginAccount(null, null, null, tokenRet.getToken(), "LOGIN_ONEKEY");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                LogTool.e("获取token失败：" + ret);
                // Every failure, whatever its code, turns one-key off for later requests.
                oneKeyAvailable = false;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    if ("600002".equals(tokenRet.getCode())) {
                        // Passing true closes only the auth page, so finishLoginPage does not also
                        // open LoginDialog underneath the phone dialog.
                        finishLoginPage(true);
                        new PhoneLoginDialog().showDialog(AwSDK.mActivity);
                    }
                    // For 600011 the auth page stays open. The server message is shown and the
                    // spinner is hidden.
                    if ("600011".equals(tokenRet.getCode())) {
                        ToastUtil.toast(tokenRet.getMsg());
                        hideLoginLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        authHelper.getReporter().setLoggerEnable(true);
        // The secret comes from SdkConfigLoader, which decrypts it from the config. init reads it
        // here, after the config has been applied.
        authHelper.setAuthSDKInfo(Constants.PHONE_ONE_KEY_SECRET);
        // A result of 600024 from this check reaches onTokenSuccess, which then runs preLogin.
        authHelper.checkEnvAvailable(2);
    }


    /**
     * 预取号
     */
    public static void preLogin() {
        // Uses the helper created in init. The pre-fetch waits up to 5000 ms.
        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                LogTool.e("预取号成功: " + vendor);
                setSwitchMode(false);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                LogTool.e("预取号失败：, " + ret);
                oneKeyAvailable = false;
                // A failure only opens LoginDialog while an auth page request is in progress.
                // Otherwise it just marks one-key as unavailable.
                if (isSwitchMode()) {
                    new LoginDialog().show(AwSDK.mActivity);
                }
            }
        });
    }


    /**
     * 请求获取token
     */
    public void requestLoginToken(int timeout) {
        // With no helper, or with one-key turned off, the request goes straight to phone login and
        // switchMode is reset.
        if (authHelper == null || !oneKeyAvailable) {
            setSwitchMode(false);
            new PhoneLoginDialog().showDialog(AwSDK.mActivity);
            return;
        }
        // Set before the token request, so a pre-login failure during this request opens
        // LoginDialog.
        setSwitchMode(true);
        // The UI is rebuilt on every request, before getLoginToken, so the page uses the current
        // orientation and agreement URLs.
        configAuthUi();
        authHelper.getLoginToken(AwSDK.mActivity, timeout);
    }

    /**
     * 配置授权页UI
     */
    public final void configAuthUi() {
        // Earlier registrations are removed first, so repeated requests do not stack more back
        // bars or switch links onto the page.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        //设置授权页方向
        int orientation = Constants.IS_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        //尺寸定义
        int heightDpi = 280;
        // The login button is widthDpi - 40 = 280 dp wide.
        int widthDpi = 320;
        //高度单位分 20份，方便均分
        int part = heightDpi / 20;
        WindowManager wm = (WindowManager) AwSDK.mActivity.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽和高
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        //自定义顶部返回按钮的布局
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.aw_custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // false makes finishLoginPage open LoginDialog, unless another dialog is
                        // already registered in CoinState.
                        findViewById(R.id.iv_back).setOnClickListener(v -> finishLoginPage(false));
                    }
                }).build());
        //添加切换其他号码的按钮
        authHelper.addAuthRegistViewConfig("aw_switch_mobile", new AuthRegisterViewConfig.Builder()
                .setView(createSwitchMobileView(11 * part))
                .setRootViewId(0).setCustomInterface(context -> {
                    //切换账号按钮
                    // true closes only the auth page, so LoginDialog does not open under
                    // PhoneLoginDialog.
                    finishLoginPage(true);
                    new PhoneLoginDialog().showDialog(AwSDK.mActivity);
                }).build());
        // The agreement and privacy URLs are read from Constants, which SdkConfigLoader fills from
        // the config's link list.
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                //标题栏设置
                .setNavColor(Color.parseColor("#ff7A0f"))

                //Logo设置
                .setLogoHidden(false)

                //隐私协议条款设置
                .setAppPrivacyOne(ResourceUtil.getString("aw_user_agreement"), Constants.AGREEMENT_URL)
                .setAppPrivacyTwo(ResourceUtil.getString("aw_privacy_tactics"), Constants.PRIVACY_URL)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#ff7A0f"))
                .setPrivacyOffsetY(13 * part)

                //sdk web页面设置
                .setWebNavColor(Color.parseColor("#ff7A0f"))

                //切换账号按钮设置
                .setSwitchAccHidden(true)

                //登录按钮未点时 toast 提示文案
                .setLogBtnToastHidden(false)

                //Numberfield设置
                .setNumFieldOffsetY(part)
                .setNumberSizeDp(20)

                //一键登录按钮设置
                .setLogBtnWidth(widthDpi - 40)
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnHeight(3 * part)
                .setLogBtnTextSizeDp(16)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnOffsetY(6 * part)
                .setSloganOffsetY(3 * part)
                .setSloganTextSizeDp(12)
                .setAuthPageActIn("aw_in_activity", "aw_out_activity")
                .setAuthPageActOut("aw_in_activity", "aw_out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(widthDpi)
                .setDialogHeight(heightDpi)
                .setScreenOrientation(orientation)
                .create();
        authHelper.setAuthUIConfig(uiConfig);
    }


    /**
     * 关闭一键登录授权页
     */
    public static void finishLoginPage(boolean isLoginSuccess) {
        if (authHelper != null) {
            // The spinner is hidden before the page is quit.
            authHelper.hideLoginLoading();
            authHelper.quitLoginPage();
        }
        // true means the caller handles the next screen, so no fallback dialog is opened.
        if (isLoginSuccess) {
            return;
        }
        CopyOnWriteArrayList<AwDialog> allDialog = CoinState.getAllDialogs();
        // LoginDialog opens only when CoinState reports no open dialogs, so it is never stacked on
        // top of another SDK dialog.
        if (Kits.Empty.check(allDialog)) {
            new LoginDialog().show(AwSDK.mActivity);
        }
    }

    /**
     * 隐藏一键登录授权页loading
     */
    public static void hideLoginLoading() {
        if (authHelper != null) {
            authHelper.hideLoginLoading();
        }
    }


    /**
     * 创建切换其他登陆方式的View
     */
    public View createSwitchMobileView(int topMargin) {
        TextView switchTV = new TextView(AwSDK.mActivity);
        // Width wraps the text, and height is fixed at 50 dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(50));
        // topMargin is in dp and converted here. The caller passes 11 * part = 154. Height is fixed
        // at 50 dp.
        layoutParams.setMargins(0, DensityUtil.dp2px(topMargin), 0, 0);
        // Centered horizontally inside the auth page's RelativeLayout root.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        switchTV.setText(R.string.aw_switch_mobile);
        switchTV.setTextColor(Color.parseColor("#ff7A0f")); // 文字颜色
        switchTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        switchTV.setLayoutParams(layoutParams);
        return switchTV;
    }

}
