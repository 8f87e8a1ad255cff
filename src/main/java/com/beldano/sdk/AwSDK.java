/*
 * Serves as the single entry point a game calls: a singleton whose methods mostly log the call and
 * forward it to one shared AwSdkFacade, while some go straight to request, dialog, share or ad
 * helpers. Listener setters either hand the listener to the facade or store it in a public static
 * volatile field, which AwSDKNotifier later reads on the main looper to call back into the game.
 * Several calls are posted to MainLooper instead of running on the caller's thread. Several others
 * do nothing until SplashAdDialog.splashFinished is true or AccountApi.baseUrl is set, so init and
 * login are expected to come before the feature calls.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.sdk.AuthManager;
import app.sdk.LoginManager;
import app.sdk.RewardAdManager;
import app.sdk.ShareHelper;
import app.sdk.request.AccountApi;
import app.sdk.request.SdkRequests;
import app.dialog.NoticeDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.SplashAdDialog;
import app.dialog.SwitchAccountDialog;
import sdk.channel.AwSdkFacade;
import sdk.channel.ChannelReporter;
import app.wechat.WeChatLauncher;
import app.base.ResultCallback;
import app.net.ApiError;

import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.GameIssuedListener;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;

public class AwSDK {

    /**
     * Static and volatile so that a listener set on the game's thread is seen by the tasks
     * AwSDKNotifier posts to the main looper; a null value there makes the matching notification
     * do nothing.
     */
    public static volatile LoginListener mLoginListener;
    public static volatile PayListener mPayListener;
    public static volatile PayFinishListener mPayFinishListener;

    public static volatile DeviceCodeCallback deviceCodeCallback;
    public static volatile GameUserDataCallback gameUserDataCallback;
    public static volatile GameConfigDataCallback gameConfigDataCallback;
    public static volatile ExchangeGamePropCallback exchangeGamePropCallback;

    public static volatile UserAuthListener userAuthListener;
    public static volatile ShowAuthNameListener showAuthNameListener;
    public static volatile ShowIndulgeHintListener showIndulgeHintListener;

    public static volatile RefreshTokenFailListener refreshTokenFailListener;

    public static volatile BindWeChatListener bindWeChatListener;

    public static volatile GameIssuedListener gameIssuedListener;

    public static volatile AwPrivacyListener awPrivacyListener;
    public static volatile AwAdListener awAdListener;

    /**
     * These two are static but not volatile, unlike the listeners; bindWeChat passes mActivity to
     * SdkRequests.openWeChat when no WX_APP_ID is configured.
     */
    public static Application mApplication;
    public static Activity mActivity;

    public static ViewGroup parentLayout;
    /**
     * SDK接口的具体实现
     */
    private final static AwSdkFacade awSdkImpl = new AwSdkFacade();

    /**
     * Eager singleton that holds no state of its own, since every field of the class is static;
     * any number of getInstance callers share the same facade and listeners.
     */
    private final static AwSDK INSTANCE = new AwSDK();

    public static AwSDK getInstance() {
        return INSTANCE;
    }

    private AwSDK() {

    }


    /**
     * 设置登录、退出登录的监听
     *
     * @param loginListener
     * @see LoginListener
     */
    public void setLoginListener(LoginListener loginListener) {
        LogTool.w("aw_method");
        awSdkImpl.setLoginListener(loginListener);
    }

    /**
     * 设置支付接口的监听
     *
     * @param payListener
     * @see PayListener
     */
    public void setPayListener(PayListener payListener) {
        LogTool.w("aw_method");
        awSdkImpl.setPayListener(payListener);
    }

    public void initApplication(Application application) {
        // Forwarded on the caller's thread, unlike init, which posts its facade call to the main
        // looper.
        LogTool.w("aw_method");
        awSdkImpl.initApplication(application);
    }

    /**
     * 初始化sdk
     *
     * @param activity        放入游戏的首页
     */
    public void init(Activity activity, AwPrivacyListener listener) {
        // Both listener and activity are dereferenced to build the log line, so a null argument
        // throws here before anything is stored or posted.
        LogTool.w("aw_method"+listener.toString() + "  " + activity.getClass().getName());
        // Stored at once, before the facade init runs later on the main looper, so
        // AwSDKNotifier.notifyAwPrivacy already finds it whenever it fires.
        awPrivacyListener = listener;
        MainLooper.getInstance().post(() -> awSdkImpl.initWithActivity(activity));
    }

    /**
     * 游戏准备完成可以登录的时候调用,开始登录
     */
    public void startLogin() {
        LogTool.w("aw_method");
        // startLogin and fastLogin differ only in this flag, false here and true in fastLogin;
        // both mark the splash as loaded before asking the facade for user info.
        SplashAdDialog.splashLoaded = true;
        SplashAdDialog.splashShowing = false;
        awSdkImpl.requestUserInfo();
    }

    /**
     *一键登录
     */
    public void fastLogin() {
        LogTool.w("aw_method");
        SplashAdDialog.splashLoaded = true;
        SplashAdDialog.splashShowing = true;
        awSdkImpl.requestUserInfo();
    }


    /**
     * 提供一个上报获取游戏ID,用于上报
     * @param reportGameId
     */
    public void setReportGameId(String reportGameId) {
        LogTool.w("aw_method" + " reportGameId："+reportGameId);
        // A null id is ignored and the previous Constants.REPORT_GAME_ID is kept; any non-null
        // string, including an empty one, replaces it.
        if (reportGameId == null){
            return;
        }
        Constants.REPORT_GAME_ID = reportGameId;
    }

    /**
     * 进入游戏主首页
     */
    public void enterGameMain() {
        LogTool.w("aw_method");
        NoticeDialog.onEnterGameMain();
    }

    /**
     * 支付
     *
     * @param payData
     */
    public void pay(PayData payData) {
        LogTool.w("aw_method");
        // Debounce: a call that ClickUtils.isFastClick(1000) flags as too soon after a previous
        // one is dropped with only a log line, and no PayListener callback is made for it.
        if (ClickUtils.isFastClick(1000)) {
            LogTool.w("支付防爆点击");
            return;
        }
        // The facade pay call is posted to the main looper, so pay returns before payment starts
        // and results come back through AwSDKNotifier.
        MainLooper.getInstance().post(() -> awSdkImpl.pay(payData));
    }

    /**
     * 注销游戏方法
     */
    public void logout() {
        LogTool.w("aw_method");
        awSdkImpl.logout();
    }

    /**
     * 显示切换账号
     */
    public void showSwitchAccountDialog() {
        LogTool.w("aw_method");
        SwitchAccountDialog.show();
    }

    /**
     * 退出SDK/游戏
     *
     * @param activity
     * @param exitListener
     */
    public void exit(Activity activity, ExitListener exitListener) {
        LogTool.w("aw_method");
        awSdkImpl.exit(activity, exitListener);
    }


    /**
     * 分享文字
     *
     * @param activity
     * @param type
     * @param msg
     */
    public void shareText(Activity activity, String type, String msg) {
        LogTool.w("aw_method");
        // Sharing needs the API base URL; until AccountApi.baseUrl is set, the call only logs and
        // returns.
        if (Kits.Empty.check(AccountApi.baseUrl)) {
            LogTool.w("Api待初始化");
            return;
        }
        ShareHelper.shareToApp(activity,type,msg);
    }

    /**
     * 微信分享图片的方法
     *
     * @param activity    当前页面
     * @param bmp         要分享的bitmap类型的图片,这个bitmap可以直接在本地生成
     * @param url         如果bitmap为空,则分享url对应的图片
     * @param toWeChatType 分享目标类型
     */
    public void weChatSharePicture(Activity activity,Bitmap bmp, String url, int toWeChatType) {
        LogTool.w("aw_method");
        // Checks run in order: missing base URL, then no image source at all, then the bitmap,
        // which wins over the url. For example, with both a bitmap and a url the bitmap is shared
        // and the url is ignored.
        if (Kits.Empty.check(AccountApi.baseUrl)) {
            LogTool.w("Api待初始化！");
        }else if (bmp == null && Kits.Empty.check(url)){
            LogTool.w("Bitmap 和 url都为空！");
        }else if (bmp != null){
            ShareHelper.sharePicture(activity,bmp,toWeChatType);
        }else {
            ShareHelper.shareImageFromUrl(activity, url, toWeChatType);
        }
    }

    /**
     * 微信分享url到微信界面
     *
     * @param activity     当前页面
     * @param url          地址
     * @param title        标题
     * @param description  描述
     * @param toWeChatType 分享目标类型
     */
    public void weChatShareUrl(Activity activity, String url, String title, String description, int toWeChatType) {
        LogTool.w("aw_method");
        // Same base URL guard as the other share calls; the url and texts are passed to
        // ShareHelper unchecked.
        if (Kits.Empty.check(AccountApi.baseUrl)) {
            LogTool.w("Api待初始化！");
        }else {
            ShareHelper.shareUrl(activity,url,title,description,toWeChatType);
        }
    }

    /**
     * 在activity的oncreate中调用
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        LogTool.v("aw_method");
        // Creates the float ball through the facade; showFloatBall and hintFloatBall later toggle
        // it.
        awSdkImpl.initFloatBall(activity);
    }

    /**
     * onStart函数
     *
     */
    public void onStart(Activity activity) {
        LogTool.v("aw_method");
        // The facade's lifecycle hooks go by other names here: onStart drives onActivityCreated
        // and onRestart drives onActivityStarted, so follow these pairs when tracing a callback.
        awSdkImpl.onActivityCreated(activity);
    }

    /**
     * 在activity的onReStart中调用
     *
     * @param activity
     */
    public void onRestart(Activity activity) {
        LogTool.v("aw_method");
        // Reaches the facade's onActivityStarted, as described at onStart.
        awSdkImpl.onActivityStarted(activity);
    }

    /**
     * 在activity的onResume中调用
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityResumed(activity);
    }

    /**
     * 在activity的onPause中调用
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityPaused(activity);
    }

    /**
     * 在activity的onStop中调用
     *
     * @param activity
     */
    public void onStop(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityStopped(activity);
    }

    /**
     * 在activity的onDestroy中调用
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityDestroyed(activity);
    }

    /**
     * 在activity的onWindowFocusChanged中调用
     *
     * @param hasFocus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Logged under the aw_dialog tag with the focus value instead of aw_method.
        LogTool.v("aw_dialog", "hasFocus:" + hasFocus);
        awSdkImpl.onWindowFocusChanged(hasFocus);
    }

    /**
     * 在activity的onNewIntent中调用
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        LogTool.v("aw_method");
        awSdkImpl.onNewIntent( intent);
    }

    /**
     * 在activity的onActivityResult中调用
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogTool.w("aw_method");
        // Request and result codes and the intent are passed through unchanged, so the facade can
        // route results of screens the SDK itself started.
        awSdkImpl.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 是否是模拟器
     *
     * @param activity 传入所在的activity
     * @return
     */
    public boolean isEmulator(Activity activity) {
        LogTool.w("aw_method");
        return awSdkImpl.isEmulator(activity);
    }

    /**
     * 默认渠道
     *
     * @return
     */
    public String getChannelId() {
        LogTool.w("aw_method");
        // Always the constant sdkaw, whatever package is running; use getRealChannelId for the
        // value set in ChannelReporter.
        return "sdkaw";
    }

    /**
     * 返回真实渠道ID，当cp接入我们包时，可通过此方法获取CP当前包的真实渠道
     *
     * @return
     */
    public String getRealChannelId() {
        LogTool.w("aw_method");
        // Read from ChannelReporter's static field at call time, so it holds whatever was set
        // there at that moment, possibly null.
        return ChannelReporter.channelId;
    }

    public String getChannelType() {
        LogTool.w("aw_method");
        return ChannelReporter.channelType;
    }

    /**
     * 设置获取IMEI，OAID的监听
     * 接口描述：用于获取CP方的设备IMEI，OAID。
     */
    public void setDeviceCodeCallback(DeviceCodeCallback deviceCodeCallback) {
        // Unlike the other setters this logs nothing; AwSDKNotifier.notifyIMEI and notifyOAId read
        // this field when their posted tasks run.
        AwSDK.deviceCodeCallback = deviceCodeCallback;
    }

    /**
     * SDK广告事件上报
     *
     * @param data
     */
    public void adReport(AdReportData data) {
        LogTool.w("aw_method");
        awSdkImpl.reportAd(data);
    }

    /**
     * SDK游戏事件上报
     *
     * @param data
     */
    public void gameReport(GameReportData data) {
        LogTool.w("aw_method");
        awSdkImpl.reportGame(data);
    }

    /**
     * 保存用户游戏数据
     *
     * @param json 传递了一段JsonObject字符串到SDK，作为额外数据存储
     */
    public void saveUserGameData(String json) {
        LogTool.w("aw_method");
        // The json string goes to the facade's reportEvent as is; it is not parsed or checked
        // here.
        awSdkImpl.reportEvent(json);
    }

    /**
     * 设置支付完成的监听
     *
     * @see PayFinishListener
     */
    public void setPayFinishListener(PayFinishListener listener) {
        LogTool.w("aw_method");
        // Stored directly in the static field that AwSDKNotifier.payFinishListener reads, rather
        // than passed to the facade.
        mPayFinishListener = listener;
    }

    /**
     * 获取用户游戏信息
     *
     * @param callback
     */
    public void getUserGameData(GameUserDataCallback callback) {
        LogTool.w("aw_method");
        // Returns nothing at once: the callback is handed to the facade and the data arrives later
        // through it.
        awSdkImpl.setGameUserDataCallback(callback);
    }

    /**
     * 保存游戏配置信息
     *
     * @param key,value 传递了一段字符串到SDK，作为额外数据存储
     */
    public void saveGameConfigData(String key, String value) {
        LogTool.w("aw_method");
        // The key and value are passed to the facade's submitExtraData unchanged;
        // getGameConfigData reads values back by key.
        awSdkImpl.submitExtraData(key, value);
    }


    /**
     * 根据传入的key获取游戏额外配置信息
     */
    public void getGameConfigData(String key, GameConfigDataCallback callback) {
        LogTool.w("aw_method");
        awSdkImpl.getGameConfigData(key, callback);
    }

    /**
     * 用兑换码兑换游戏道具
     */
    public void exchangeGameProp(String code, ExchangeGamePropCallback callback) {
        LogTool.w("aw_method");
        awSdkImpl.exchangeGameProp(code, callback);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        LogTool.w("aw_method");
        // Posted so that the float ball view is changed on the main looper whatever thread the
        // game calls from.
        MainLooper.getInstance().post(awSdkImpl::showFloatBall);
    }

    /**
     * 隐藏悬浮球
     */
    public void hintFloatBall() {
        LogTool.w("aw_method");
        // Hides the float ball; the method keeps the name hintFloatBall.
        MainLooper.getInstance().post(awSdkImpl::hideFloatBall);
    }

    /**
     * 用户是否认证
     *
     * @param userAuthListener
     */
    public void setUserAuthListener(UserAuthListener userAuthListener) {
        LogTool.w("aw_method");
        // Assigned through this, but the field is static, so the last listener set is shared by
        // the process; AwSDKNotifier.notifyAuth reads it.
        this.userAuthListener = userAuthListener;
    }

    /**
     * 设置游戏下发的监听
     *
     * @param gameIssuedListener
     */
    public void setGameIssuedListener(GameIssuedListener gameIssuedListener) {
        LogTool.w("aw_method");
        // Read by AwSDKNotifier.notifyGameIssued when a posted task runs.
        this.gameIssuedListener = gameIssuedListener;
    }

    /**
     * 显示实名认证弹窗
     */
    public void showAuthNameDialog() {
        LogTool.w("aw_method");
        // Delegated to RealNameAuthDialog.checkAndShowAuth, which takes no activity or listener
        // from here.
        RealNameAuthDialog.checkAndShowAuth();
    }


    public void setShowAuthNameListener(ShowAuthNameListener listener) {
        LogTool.w("aw_method");
        showAuthNameListener = listener;
    }

    public void setShowIndulgeHintListener(ShowIndulgeHintListener listener) {
        LogTool.w("aw_method");
        showIndulgeHintListener = listener;
    }

    /**
     * 订单金额校验
     *
     * @param amount
     */
    public void indentCheck(String amount, IndentCheckListener listener) {
        LogTool.w("aw_method");
        // The amount string is passed to SdkRequests.checkIndent as given, with no parsing or
        // range check here.
        SdkRequests.checkIndent(amount,listener);
    }

    /**
     * 设置刷新token失败的监听
     *
     * @param listener
     */
    public void setRefreshTokenFailListener(RefreshTokenFailListener listener) {
        LogTool.w("aw_method");
        // Read by AwSDKNotifier.notifyRefreshTokenFailListener.
        AwSDK.refreshTokenFailListener = listener;
    }

    /**
     * 查询订单状态
     *
     * @param gameOrderNum
     * @param listener
     */
    public void queryGameIndent(String gameOrderNum, GameIndentListener listener) {
        LogTool.w("aw_method");
        // Answers 0 at once, without a request, while the splash flow is unfinished; 0 is also the
        // answer on a request error.
        if (!SplashAdDialog.splashFinished) {
            listener.onResult(0);
            return;
        }
        SdkRequests.queryGameOrder(gameOrderNum, new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean data) {
                super.onSuccess(data);
                // 1 needs a non-null body with a non-zero status; anything else gives 2. For
                // example status 3 gives 1, while status 0 or a missing data object gives 2.
                if (data != null && data.data != null && data.data.status != 0) {
                    listener.onResult(1);
                } else {
                    listener.onResult(2);
                }
            }

            @Override
            public void onError(ApiError error) {
                listener.onResult(0);
            }
        });
    }

    /**
     * 提交实名认证
     *
     * @param activity  activity
     * @param name 名字
     * @param idCard 身份证号
     */
    public void applyAuthName(Activity activity, String name, String idCard) {
        LogTool.w("aw_method");
        // Returns silently before the splash flow finishes: no request, toast or callback.
        if (!SplashAdDialog.splashFinished) {
            return;
        }
        // Only onSuccess is overridden, so a failed request gets whatever ResultCallback itself
        // does on error.
        SdkRequests.certifyRealName(activity, name, idCard, new ResultCallback<AuthNameBean>() {
            @Override
            public void onSuccess(AuthNameBean data) {
                super.onSuccess(data);
                // A success with a null body or null data changes nothing and shows no toast.
                if (data != null && data.data != null) {
                    AuthNameBean.DataBean response = data.data;
                    // 实名认证相关
                    AuthManager.updateAuthInfo(response.is_adult, response.sex, response.age, response.birth_date, response.left_play_time, response.msg);
                    // The float ball web view is reloaded after AuthManager is updated, so it can
                    // show the new state.
                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                }
            }
        });
    }

    /**
     * 绑定微信
     *
     * @param listener
     */
    public void bindWeChat(BindWeChatListener listener) {
        LogTool.w("aw_method");
        // The listener is stored before the checks below, so it replaces any earlier one even when
        // the call returns early.
        bindWeChatListener = listener;
        if (!SplashAdDialog.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        // Without a login, no WeChat request is started.
        if (LoginManager.logoutIfNotLoggedIn()) {
            return;
        }
        // With a WX_APP_ID set, WeChatLauncher authorizes directly; with an empty one,
        // SdkRequests.openWeChat is used with mActivity and the action authorize.
        if (!Kits.Empty.check(Constants.WX_APP_ID)) {
            WeChatLauncher.authorize();
        } else {
            SdkRequests.openWeChat(mActivity, "authorize");
        }
    }

    /**
     * 抖音分享
     *
     * @param pathList 资源路径
     * @param resType  资源类型
     */
    public void shareDY(ArrayList<String> pathList, int resType) {
        LogTool.w("aw_method");
        // Posted to the main looper; pathList and resType are passed on without checks.
        MainLooper.getInstance().post(() -> awSdkImpl.shareDY(pathList, resType));
    }

    public void showWebViewDialog(String type) {
        LogTool.w("aw_method");
        // Posts the facade's showAgreementDialog, whereas showAgreementDialog below calls
        // openAgreementUrl directly on the caller's thread.
        MainLooper.getInstance().post(() -> awSdkImpl.showAgreementDialog(type));
    }

    /**
     * 广告监听
     * @param listener
     */
    public void setAwAdListener(AwAdListener listener) {
        LogTool.w("aw_method");
        awAdListener = listener;
    }

    /**
     * 加载激励广告
     * @param activity
     * @param sceneId
     */
    public void loadAd(Activity activity, String sceneId) {
        LogTool.w("aw_method", sceneId);
        // loadAd and showAd both call loadRewardAd with the same activity and scene; only the last
        // argument differs, true here and false in showAd.
        RewardAdManager.loadRewardAd(activity, sceneId, true);
    }

    /**
     * 展示激励广告
     * @param activity
     * @param sceneId
     */
    public void showAd(Activity activity, String sceneId) {
        LogTool.w("aw_method", sceneId);
        RewardAdManager.loadRewardAd(activity, sceneId, false);
    }

    /**
     * 打开相关协议
     * @param agreementType
     */
    public void showAgreementDialog(String agreementType) {
        LogTool.w("aw_method");
        // Runs on the caller's thread, with no MainLooper post.
        awSdkImpl.openAgreementUrl(agreementType);
    }
}
