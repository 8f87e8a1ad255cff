/*
 * Holds the process-wide login flags and drives the session lifecycle. tryAutoLogin, gated on
 * splash state, goes to loginWithLocalToken, which refreshes a stored token, registers a visitor,
 * opens the login page, or falls back to WeChat login. Successful logins go through saveLoginData,
 * which marks the session live and kicks off init requests. logoutByType resets per-session dialog
 * flags, clears storage, notifies listeners, and then reopens the login page through
 * showLoginPage. The flags are volatile because the web bridge thread and the main thread both
 * read them.
 */
package app.sdk;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;

import app.base.ResultCallback;
import app.coin.CoinState;
import app.dialog.AlreadyLoginDialog;
import app.dialog.AppUpdater;
import app.dialog.FastLoginDialog;
import app.dialog.IndulgeHintDialog;
import app.dialog.LoginDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankingBannerDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.SplashAdDialog;
import app.net.ApiError;
import app.sdk.request.SdkRequests;
import app.socket.SocketReporter;
import app.wechat.WeChatLauncher;
import sdk.channel.ChannelReporter;

public class LoginManager {

    public static volatile boolean isVisitorLogin;
    /**
     * Chooses the SDK's own login UI over WeChat login; when false, showLoginPage does nothing.
     */
    public static volatile boolean isShowLoginDialog;
    public static volatile boolean isLoggedIn;
    /**
     * Seconds since the epoch at the last saveLoginData call.
     */
    public static volatile long loginTime;

    // 自动登录
    public static void tryAutoLogin() {
        // Auto-login runs only after the splash has loaded and finished and before it has been
        // marked closed.
        if (SplashAdDialog.splashLoaded && SplashAdDialog.splashFinished && !SplashAdDialog.splashClosed) {
            // The closed flag takes the value of isShowLoginDialog, so when that is false this
            // block can run again on a later call.
            SplashAdDialog.splashClosed = isShowLoginDialog;
            if (isLoggedIn) {
                // An existing session is ended as a switch-account logout before logging in again.
                logoutByType(Constants.LogoutType.SWITCH_ACCOUNT);
            }
            // While the splash is still on screen, a visitor registration is made instead of using
            // the stored token, and the login page is reopened if it fails.
            if (SplashAdDialog.splashShowing) {
                LoginApi.registerAccount(null, null, null, null, "LOGIN_VISITOR", true);
                return;
            }
            loginWithLocalToken();
        }
    }

    // 本地token登录逻辑
    public static void loginWithLocalToken() {
        MainLooper.getInstance().post(() -> {
            // 本地有token, 先进行token登录
            String localToken = MMKVUtils.getLocalToken();
            if (!Kits.Empty.check(localToken)) {
                loginWithToken(AwSDK.mActivity, localToken);
                return;
            }
            if (isShowLoginDialog) {
                // Visitor registration is used only when visitor mode is on and the OAID was not
                // randomly generated; otherwise the normal login page is shown.
                if (isVisitorLogin && !Constants.OAID_IS_RANDOM_CREATE) {
                    LoginApi.registerAccount(null, null, null, null, "LOGIN_VISITOR", true);
                    return;
                }
                showLoginPage(AwSDK.mActivity);
            } else {
                WeChatLauncher.login();
            }
        });
    }

    // 刷新token
    public static void loginWithToken(Activity activity, String token) {
        ProgressDialogUtil.getInstance().show(activity);
        SdkRequests.refreshToken(token, new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                super.onSuccess(loginResultBean);

                saveLoginData(loginResultBean.data);
                ChannelReporter.reportLogin("LOGIN_TOKEN");
                // In login-dialog mode the AlreadyLoginDialog takes over; otherwise the float ball
                // and auth state are refreshed here directly.
                if (isShowLoginDialog) {
                    new AlreadyLoginDialog().show(activity);
                } else {
                    FloatBallHelper.get().showFloatBall();
                    AuthManager.refreshAuthState();
                }
            }

            @Override
            public void onError(ApiError error) {
                // With IS_TD set, a failed refresh only closes the progress dialog and notifies
                // listeners, with no default error handling and no logout.
                if (Constants.IS_TD) {
                    ProgressDialogUtil.getInstance().close();
                    AwSDKNotifier.notifyRefreshTokenFailListener();
                    return;
                }
                super.onError(error);
                // A 401 gets only the default error handling, while any other error type also logs
                // out, which reopens the login page.
                if (error.getType() != 401) {
                    logout();
                }
            }
        });
    }

    // 显示登录页面
    public static void showLoginPage(Activity activity) {
        // The progress dialog is closed before the checks, so it is also closed on the early
        // returns.
        ProgressDialogUtil.getInstance().close();
        if (!SplashAdDialog.splashLoaded) {
            LogTool.e("SDK_IS_READY false!");
            return;
        }
        if(!isShowLoginDialog) return;
        MainLooper.getInstance().post(() -> {
            ArrayList<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            // Saved accounts lead to fast login; otherwise one-key login is tried when configured
            // and available, with 5000 passed as the token request limit, and the plain login
            // dialog is the fallback.
            if (!Kits.Empty.check(userInfoList)) {
                new FastLoginDialog().show(activity);
            } else {
                if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST1) && Constants.LOGIN_TYPE_LIST1.contains("LOGIN_ONEKEY")) {
                    if (OneKeyLoginHelper.oneKeyAvailable) {
                        new OneKeyLoginHelper().requestLoginToken(5000);
                        return;
                    }
                }
                new LoginDialog().show(activity);
            }
        });
    }

    // 登出
    public static void logout() {
        logoutByType(Constants.LogoutType.NEED_RELOGIN);
    }

    /**
     * Returns true, after a toast and a full logout, when there is no stored token or the session
     * flag is false.
     */
    public static boolean logoutIfNotLoggedIn() {
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token) || !isLoggedIn) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return true;
        }
        return false;
    }

    // 登出
    public static void logoutByType(int type) {
        // Before the splash has loaded, logout does nothing: no state is reset and no listener is
        // notified.
        if (!SplashAdDialog.splashLoaded) return;
        // These static per-session dialog and report flags are reset so that the next login starts
        // with fresh notices, banners and hints.
        AppUpdater.checking = false;
        NoticeDialog.useAltFlow = false;
        RankingBannerDialog.bannerShown = false;
        NoticeDialog.notices = null;
        RankingBannerDialog.rankingList = null;
        RealNameAuthDialog.deferShow = false;
        IndulgeHintDialog.pendingIndulgeHint = false;
        NoticeDialog.hasPendingNotice = false;
        FloatBallHelper.isLastLoadFloatUrl = false;
        Constants.REPORT_GAME_ID = "";

        // The flag is cleared before storage is wiped and listeners receive a null user with the
        // given logout type.
        isLoggedIn = false;
        MMKVUtils.logOut();
        AuthManager.refreshAuthState();
        AwSDKNotifier.notifyUserInfo(null, type);
        MainLooper.getInstance().post(() -> {
            CoinState.reset();
            FloatBallHelper.get().closeAllFloat();
            Activity activity = AwSDK.mActivity;
            // The login page is not shown again when the current activity is already destroyed.
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            showLoginPage(activity);
        });
    }

    public static void saveLoginData(LoginResultBean.DataBean dataBean) {
        loginTime = System.currentTimeMillis() / 1000;
        MMKVUtils.saveUserInfo(dataBean, 1);
        // Set after the user info is persisted and before the init, socket and recharge requests
        // that follow.
        isLoggedIn = true;
        FloatBallHelper.isClose = false;
        FloatBallHelper.isGameClose = false;
        SdkRequests.init();
        SocketReporter.reportEnter();
        SdkRequests.fetchPcRechargeGears(false);
    }
}
