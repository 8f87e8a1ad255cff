/*
 * Exposes the SDK's game-facing calls as one object that keeps the activity, application,
 * listeners and callbacks in static fields of AwSDK and Constants. Most requests are forwarded to
 * login, payment, dialog, float-ball and socket-reporting helpers. initWithActivity is the startup
 * path: it records the activity and root view, runs initApplication, reads the app ID and key from
 * manifest metadata or the custom overrides, then starts helper modules, a delayed config load and
 * socket reporting. The onActivity*, onWindowFocusChanged and onActivityResult methods take the
 * host activity's matching events and drive UI hiding, channel reporting, pending-order checks,
 * cleanup and APK installation.
 */
package sdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.dialog.AgreementDialog;
import app.dialog.ExitGameDialog;
import app.dialog.PayDialog;
import app.dialog.PayIndentDialog;
import app.dialog.RegainConfigDialog;
import app.sdk.DeviceIdHelper;
import app.sdk.FileChooser;
import app.sdk.LoginManager;
import app.sdk.SdkConfigLoader;
import app.sdk.request.AccountApi;
import app.sdk.request.SdkInitApi;
import app.sdk.request.SdkRequests;
import app.socket.SocketReporter;
import app.state.AppState;
import ui.ScreenLayoutHelper;
import app.douyin.DouYinApiHolder;
import pay.wechat.WeChatPay;
import app.coin.CoinState;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.ui.view.DockingView;
import com.beldano.sdk.util.AdvertisingIdUtil;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;

/**
 * SDK 入口
 */
public class AwSdkFacade {
    public static volatile boolean sdkInitialized; // 避免重复初始化
    public static volatile boolean activityInitialized; // 避免重复初始化 Activity 相关

    public static String customAppId; // 自定义 AppId，默认从 AndroidManifest 读取
    public static String customAppKey; // 自定义 AppKey，默认从 AndroidManifest 读取
    public static String ipv4Url = "http://4.ipw.cn"; // 查询公网 IPv4 的地址
    public static String ipv6Url = "http://6.ipw.cn"; // 查询公网 IPv6 的地址
    /**
     * Held per instance, so each AwSdkFacade registers and unregisters its own AppState object.
     */
    public final AppState lifecycleCallbacks = new AppState(); // Activity 生命周期回调

    /**
     * 使用 Application 初始化 SDK
     */
    public void initApplication(Application application) {
        // Runs before the guard below, so every process that calls initApplication gets its own
        // WebView directory before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 非主进程的 WebView 使用独立数据目录
            String processName = Kits.Package.getProcessName(application);
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Later calls return here, so channel setup, MMKV initialization, the background lookups
        // and callback registration happen only on the first call.
        if (sdkInitialized) return;
        sdkInitialized = true;

        AwSDK.mApplication = application;
        ChannelReporter.loadChannelConfig();
        ChannelReporter.initTencent();
        ChannelReporter.initBaidu();
        // MMKV must be initialized before any MMKV instance is opened.
        MMKV.initialize(application);

        // Runs on the network executor, so ADID, IPV4 and IPV6 are filled in asynchronously and
        // can still be empty soon after startup.
        AppExecutors.getInstance().networkIO().execute(() -> {
            Constants.ADID = AdvertisingIdUtil.getGoogleAdId(AwSDK.mApplication);
            LogTool.e("adid:" + Constants.ADID);
            // A missing ID, or one that starts with the zero prefix tested here, is stored as an
            // empty string, so there is a single value for no usable ID.
            if (Kits.Empty.check(Constants.ADID) || Constants.ADID.startsWith("00000000")) {
                Constants.ADID = "";
            }

            // 获取IP信息
            for (int i = 0; i < 10; i++) {
                // Makes up to ten rounds with no pause, and each round re-queries only an address
                // that is still empty. For example, if IPv4 is found in round one and IPv6 never
                // is, that gives one IPv4 request and ten IPv6 requests.
                if (Kits.Empty.check(Constants.IPV4)) {
                    Constants.IPV4 = HttpUtil.getNetExtraNetIpAddress(ipv4Url);
                    if (!Kits.Empty.check(Constants.IPV4)) LogTool.d("IPV4：" + Constants.IPV4);
                }
                if (Kits.Empty.check(Constants.IPV6)) {
                    Constants.IPV6 = HttpUtil.getNetExtraNetIpAddress(ipv6Url);
                    if (!Kits.Empty.check(Constants.IPV6)) LogTool.d("IPV6：" + Constants.IPV6);
                }
                if (!Kits.Empty.check(Constants.IPV4) && !Kits.Empty.check(Constants.IPV6)) {
                    break;
                }
            }
        });
        // Registered once; onActivityDestroyed removes it, and because sdkInitialized stays true,
        // initApplication never registers it again.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 设置登录回调
     */
    public void setLoginListener(LoginListener loginListener) {
        // Stored in a static field; each call replaces the previous listener.
        AwSDK.mLoginListener = loginListener;
    }

    /**
     * 设置支付回调
     */
    public void setPayListener(PayListener payListener) {
        AwSDK.mPayListener = payListener;
    }

    /**
     * 使用 Activity 初始化 SDK
     */
    public void initWithActivity(Activity activity) {
        // Only the first activity is recorded here; later calls return at once, although
        // initFloatBall can still replace mActivity and parentLayout.
        if (activityInitialized) return;
        activityInitialized = true;

        // Set before initApplication so the activity and root layout are already in place while the
        // rest of startup runs.
        AwSDK.mActivity = activity;
        AwSDK.parentLayout = (ViewGroup) activity.getWindow().getDecorView();

        // If initApplication has already run, this only repeats the WebView directory step and
        // returns.
        initApplication(activity.getApplication()); // 初始化 Application

        Constants.IS_LANDSCAPE = Kits.isLandscapeScreen(activity);
        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        Constants.IS_SWITCH_IP = Kits.Package.getAppMetaData("AW_SWITCH_IP");
        // customAppKey is copied even when it is null or empty, so setting only customAppId leaves
        // APP_KEY without the manifest value.
        if (!TextUtils.isEmpty(customAppId)) { // 自定义 AppId，覆盖默认
            Constants.APP_ID = customAppId;
            Constants.APP_KEY = customAppKey;
        }
        // The key is masked in the log, while the ID, the channel and the IP-switch flag are
        // printed.
        LogTool.e("APP_ID:" + Constants.APP_ID + "，APP_KEY:***，CHANNEL_ID:" + ChannelReporter.channelId + "，切换IP:" + Constants.IS_SWITCH_IP);

        AccountApi.init();
        CrashHandler.getInstance().init();
        SdkInitApi.init();

        initModules(activity);

        DeviceIdHelper.initOaid(activity);

        // The config load runs 2500 ms later on the main looper, while socket reporting starts
        // right away, before that load.
        MainLooper.getInstance().postDelayed(() -> SdkConfigLoader.loadConfig(false, null), 2500);
        SocketReporter.startReporting(); // 开启长连接
    }

    /**
     * Shared by initWithActivity and initFloatBall, so each call rebinds these helpers to the
     * given activity; the layout callback ignores the status bar height.
     */
    public final void initModules(Activity activity) {
        DouYinApiHolder.init(activity);
        WeChatPay.initWxApi(activity);
        ScreenLayoutHelper.init(activity, statusBarHeight ->
            SystemBarUtil.hideAllBottomUIMenu(activity));
    }

    /**
     * 获取用户信息
     */
    public void requestUserInfo() {
        // A logged-in user with cached info is answered synchronously with code 0; any other case
        // posts an auto-login attempt and returns without notifying.
        if (LoginManager.isLoggedIn) { // 已经登录，用本地缓存
            LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
            if (userInfo != null) {
                AwSDKNotifier.notifyUserInfo(userInfo, 0);
                return;
            }
        }
        // 未登录、登录状态的用户信息为空，则尝试自动登录
        MainLooper.getInstance().post(LoginManager::tryAutoLogin);
    }

    /**
     * 支付
     */
    public void pay(PayData payData) {
        // An empty payment type list shows the config retry dialog and drops the payment before
        // the login check runs.
        if (Kits.Empty.check(Constants.PAY_TYPE_LIST)) {
            RegainConfigDialog.showRegainConfigDialog();
            return;
        }
        // 检查登录
        if (LoginManager.logoutIfNotLoggedIn()) return;

        // A login check that returns true has already ended the payment. An amount such as "6.00"
        // sets 6.0, while a non-numeric one is ignored and leaves amountDouble unset; the dialog
        // opens either way.
        try {
            payData.setAmountDouble(Double.parseDouble(payData.amount));
        } catch (Exception ignored) {
        }

        new PayDialog().showPayDialog(payData);
    }

    /**
     * 登出
     */
    public void logout() {
        SdkRequests.logout(Constants.LogoutType.FROM_GAME);
    }

    /**
     * 退出
     */
    public void exit(final Activity activity, ExitListener exitListener) {
        // Posted to the main looper rather than shown in place, so the dialog appears after the
        // current task finishes.
        MainLooper.getInstance().post(() -> new ExitGameDialog().show(activity, exitListener));
    }

    /**
     * 初始化浮标
     */
    public void initFloatBall(Activity activity) {
        SdkConfigBean.DataBean dataBean = MMKVUtils.getSdkConfig();
        // Without the permission flag or a cached SDK config, nothing is set up and only a log
        // line is written.
        if (!(PermissionsUtil.hasPermission) || dataBean == null) {
            LogTool.e("");
            return;
        }

        // These overwrite what initWithActivity recorded, so AwSDK now points at this activity.
        AwSDK.mActivity = activity;
        AwSDK.parentLayout = (ViewGroup) activity.getWindow().getDecorView();

        initModules(activity);

        // floatBall is cleared before init, so init starts without the previous instance.
        FloatBallHelper.get().floatBall = null;
        FloatBallHelper.get().init(); // 初始化浮标

        // The docking view is shown only when is_docking is 0; any other value, such as 1, stops
        // after the float ball.
        if (dataBean.is_docking != 0) return;
        new DockingView(activity).show();
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }
    public void onActivityResumed(Activity activity) {
        SystemBarUtil.hideAllBottomUIMenu(activity); // 隐藏底部虚拟按键
        ChannelReporter.onActivityResume(activity);

        // 查询是否有未完成的订单
        MainLooper.getInstance().postDelayed(() -> {
            // The token is read when the 3500 ms delay ends, not at resume, so a user who logs out
            // in between gets no query.
            if (Kits.Empty.check(MMKVUtils.getToken())) return;
            PayIndentDialog.queryPendingPayIndent();
        }, 3500);
    }
    public void onActivityPaused(Activity activity) {
        ChannelReporter.onActivityPause(activity);
        CoinState.onPause();
    }
    public void onActivityStopped(Activity activity) {
    }
    public void onActivityDestroyed(Activity activity) {
        // Tears down the socket, coin state and float ball, then unregisters the lifecycle
        // callbacks; a failure there is logged, not thrown.
        SocketReporter.disconnect();
        CoinState.onDestroy();
        FloatBallHelper.get().finishFloatBall(); // 清理资源
        try {
            Application application = AwSDK.mApplication;
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FileChooser sees every result; only the unknown-source install request code goes on to
        // APK installation.
        FileChooser.onActivityResult(requestCode, resultCode, data);
        if (requestCode == InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP) {
            Activity activity = AwSDK.mActivity;
            // Uses the activity stored in AwSDK, not one passed in, and a destroyed activity ends
            // the install.
            if (ContextUtil.isDestroy(activity)) {
                LogTool.e("activity is null!!!");
                return;
            }
            // 待安装的apk路径
            String apkFilePath = InstallApkUtil.APK_FILE_PATH;
            if (Kits.Empty.check(apkFilePath)) {
                LogTool.e("apk_file_path is null!!!");
                return;
            }
            // An incomplete file at the saved path ends the install without a log line here.
            if (!InstallApkUtil.apkIsIntact(activity, apkFilePath)) {
                return;
            }
            File file = new File(apkFilePath);
            // From API level O the unknown-sources permission must be granted, and a refusal is
            // only logged; older levels install directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    InstallApkUtil.installApk(activity, file);
                } else {
                    LogTool.e("没有安装未知来源应用权限");
                }
            } else {
                InstallApkUtil.installApk(activity, file);
            }
        }

    }


    public void onWindowFocusChanged(boolean hasFocus) {
        // Set on every focus change, whether focus is gained or lost.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;
        if (hasFocus) {
            // Only regaining focus resumes coin state and hides the bottom bar, for the activity
            // stored in AwSDK.
            CoinState.onFocus();
            // 重新焦点上来; 关闭底部虚拟按键
            SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        }
    }

    /**
     * 是否模拟器
     */
    public boolean isEmulator(Activity activity) {
        return EmulatorDetectUtil.isEmulator(activity);
    }

    /**
     * 调用 SDK 上报广告
     */
    public void reportAd(AdReportData adReportData) {
        // Ad reports are dropped unless the loaded config enables client-side ad reporting.
        if (SdkConfigLoader.isClientAdReport) {
            SocketReporter.reportAd(adReportData);
        }
    }

    /**
     * 游戏上报角色数据
     */
    public void reportGame(GameReportData gameReportData) {
        // When role reporting is off, the server and role IDs are blanked before the report is
        // sent.
        if (!SdkConfigLoader.isRoleReport) {
            // The caller's object is changed in place and keeps the blank IDs after this returns.
            gameReportData.serverId = "";
            gameReportData.roleId = "";
        }
        SocketReporter.reportGame(gameReportData);
    }

    /**
     * 上报通用事件数据
     * data： 参数采用json格式
     */
    public void reportEvent(String data) {
        // The JSON string is handed on as is.
        SocketReporter.saveUserInfo(data);
    }

    /**
     * 游戏用户信息回调注册
     */
    public void setGameUserDataCallback(GameUserDataCallback gameUserDataCallback) {
        // The callback is stored before the fetch starts, and each call replaces the stored one,
        // so only one is held at a time.
        AwSDK.gameUserDataCallback = gameUserDataCallback;
        SocketReporter.fetchUserGame();
    }

    /**
     * 接入方调用sdk通用接口,提交的都是游戏内数据
     *
     * @param type 类型
     * @param data 参数采用json格式
     */
    public void submitExtraData(String type, String data) {
        SocketReporter.saveGameConfig(type, data);
    }

    /**
     * 游戏配置数据回调
     */
    public void getGameConfigData(String type, GameConfigDataCallback gameConfigDataCallback) {
        // Same pattern as setGameUserDataCallback: a later call replaces this callback.
        AwSDK.gameConfigDataCallback = gameConfigDataCallback;
        SocketReporter.fetchGameConfig(type);
    }

    /**
     * 兑换礼包回调
     */
    public void exchangeGameProp(String propCode, ExchangeGamePropCallback callback) {
        // Same replace-then-request pattern; only the latest callback is held.
        AwSDK.exchangeGamePropCallback = callback;
        SocketReporter.exchangeProp(propCode);
    }

    /**
     * 游戏主动显示浮标
     */
    public void showFloatBall() {
        // isGameClose records the game's own choice; it is cleared here and set in hideFloatBall.
        FloatBallHelper.isGameClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    /**
     * 游戏主动隐藏浮标
     */
    public void hideFloatBall() {
        FloatBallHelper.isGameClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    /**
     * 抖音分享
     * @param resUrlList 资源本地路径
     * @param type       资源类型
     */
    public void shareDY(ArrayList<String> resUrlList, int type) {
        // The share is dropped if DouYinApiHolder has not been initialized.
        if (DouYinApiHolder.initialized) {
            DouYinApiHolder.share(resUrlList, type);
        }
    }

    /**
     * 协议弹窗
     */
    public void showAgreementDialog(String type) {
        String url = FloatBallHelper.getUrl(type);
        // An empty URL for the type shows nothing.
        if (!Kits.Empty.check(url)) {
            FloatBallHelper.get().showWebDialog(url);
        }
    }

    /*
    打开协议链接
     */
    public void openAgreementUrl(String type) {
        // Types match exactly and case-sensitively, so "privacy" or an unknown type opens nothing.
        if (Kits.Empty.check(type)) return;
        switch (type) {
            case "AGREEMENT":
                AgreementDialog.showAgreement(AwSDK.mActivity, Constants.AGREEMENT_URL);
                break;
            case "PRIVACY":
                AgreementDialog.showAgreement(AwSDK.mActivity, Constants.PRIVACY_URL);
                break;
            case "CHILDREN":
                AgreementDialog.showAgreement(AwSDK.mActivity, Constants.CHILDREN_URL);
                break;
        }
    }

}
