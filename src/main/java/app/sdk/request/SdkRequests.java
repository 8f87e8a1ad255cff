/*
 * Gathers the SDK's server calls as static methods. Each builds a parameter map, often signs it,
 * sends it through an API interface and handles the reply on the main thread. Most signed requests
 * sort the keys, pass them to HttpUtil.getParamStr, append the app key, MD5 the result and add
 * that digest as sign. Two repeating background tasks start here: stored event batches posted with
 * a signed header, and roll messages pulled into the float ball. Several flows chain: a version
 * check enables notices, notices fall through to rankings and rankings to the bind-phone check.
 * Shared state lives in static fields here and on the dialog classes these callbacks write.
 */
package app.sdk.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import org.xxtea.XXTEA;
import com.snail.antifake.jni.EmulatorDetectUtil;

import app.net.ApiError;
import app.net.RxSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.AppUpdater;
import app.dialog.BindPhoneDialog;
import app.dialog.CashCouponDialog;
import app.dialog.NoticeDialog;
import app.dialog.PayDialog;
import app.dialog.PayIndentDialog;
import app.dialog.RankingBannerDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RechargeDialog;
import app.dialog.RegainVersionDialog;

import app.sdk.LoginManager;
import app.sdk.NetworkWatcher;

import pay.wechat.WeChatPay;
import app.wechat.WeChatLauncher;
import alipay.AliPayHandler;
import app.coin.CoinState;
import app.floatball.FloatBallManager;

import sdk.channel.ChannelReporter;

import app.base.BaseHttpResult;
import app.base.ResultCallback;

/**
 * SDK 网络请求统一管理
 * <p>
 * 事件上报、版本检查、轮播消息、微信、支付、短信验证码、实名认证、公告、排行榜、PC 充值等请求集中于此。
 */
public class SdkRequests {

    // ════════════════════════════════════════════════
    // 入口：启动定时任务和网络监听
    // ════════════════════════════════════════════════

    public static boolean initialized;
    /**
     * reportEvents sets this false after the first "200" reply, so its success log is written only
     * once unless something sets the field back to true.
     */
    public static boolean firstReportPending = true;
    /**
     * Set while a background upload runs. reportEvents uses compareAndSet so only one upload is in
     * flight, and a second task returns instead of posting the same stored events again.
     */
    private static final AtomicBoolean reporting = new AtomicBoolean();

    /**
     * SDK 初始化入口，启动轮播消息定时拉取和网络监听（只执行一次）
     */
    public static void init() {
        // Guards the body so repeated calls start no second polling task and no second network
        // monitor.
        if (initialized) return;
        initialized = true;

        // Polling starts only if RollMsgView.isOpen is already true at this point; see
        // startRollMsgPolling.
        startRollMsgPolling();
        NetworkWatcher.startMonitor();
    }

    /**
     * 启动事件数据定时上报（每 3 秒执行一次）
     *
     * @param sdkConfigBean 平台下发的 SDK 配置（含上报配置）
     */
    public static void startEventReport(SdkConfigBean.DataBean sdkConfigBean) {
        // With no event URL or no dc block in the config, no task is scheduled at all.
        if (isReportDisabled(sdkConfigBean)) return;

        // Fixed delay means the first run happens at once and each next run starts 3000 ms after
        // the previous one returns. reportEvents hands the upload to the network executor and
        // returns, so a slow upload does not hold back this schedule; the reporting flag guards
        // overlapping uploads instead.
        AppExecutors.getInstance().scheduledExecutor()
                .scheduleWithFixedDelay(
                        () -> reportEvents(sdkConfigBean),
                        0, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * 检查上报是否不可用（无上报地址或无上报配置）
     */
    public static boolean isReportDisabled(SdkConfigBean.DataBean config) {
        // True in any of three cases: an empty AccountApi.eventBaseUrl, a null config, or a config
        // without dc, whose alias and key the upload needs.
        return Kits.Empty.check(AccountApi.eventBaseUrl)
                || config == null || config.dc == null;
    }

    /**
     * 查询本地缓存的事件数据，有数据则批量上报
     *
     * @param sdkConfigBean SDK 配置（含上报密钥）
     */
    public static void reportEvents(SdkConfigBean.DataBean sdkConfigBean) {
        // Checked again here because this method is public and can be called outside the scheduled
        // task.
        if (isReportDisabled(sdkConfigBean)) return;

        // The snapshot read here is the list that gets sent, and the same list object is later
        // handed to clearEventData.
        List<EventData> eventDataList = MMKVUtils.getLocalEventList();
        // Nothing stored means no task is queued on the network executor.
        if (Kits.Empty.check(eventDataList)) return;

        // Serialising, hashing and posting run on the network executor, off the scheduling thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            // 上一批还在上报时不再上报同一批事件，等它清除已上报的事件
            if (!reporting.compareAndSet(false, true)) return;
            // Every exit inside try, including the early returns below, passes through finally and
            // releases the flag.
            try {
                // The list is sent only if at least one entry has events. A list whose entries all
                // have empty events is skipped.
                boolean isHasEvent = false;
                for (EventData data : eventDataList) {
                    if (!Kits.Empty.check(data.events)) {
                        isHasEvent = true;
                        break;
                    }
                }
                if (!isHasEvent) return;

                // The whole snapshot becomes the request body, including any entries whose events
                // are empty.
                String json = FastJsonUtils.toJson(eventDataList);
                if (Kits.Empty.check(json)) {
                    LogTool.e("json is null!");
                    return;
                }

                LogTool.v("aw_event", "开始上报数据：" + json);
                // The prefix is the alias, whole seconds since the epoch and a trailing
                // underscore. For alias "a" and 12,345 ms it is "a_12_".
                String timePrefix = sdkConfigBean.dc.alias + "_" + System.currentTimeMillis() / 1000 + "_";
                // The dc key arrives XXTEA-encrypted and Base64-encoded. It is decrypted with the
                // app key only to build the digest and is not sent itself.
                String decryptKey = XXTEA.decryptBase64StringToString(sdkConfigBean.dc.key, Constants.APP_KEY);
                // The digest covers prefix, body and decrypted key joined by an underscore, so any
                // change to the time or the body gives a different digest.
                String md5 = MD5Util.md5Encode(timePrefix + json + "_" + decryptKey);
                // The second argument carries Base64 of the prefix followed by the digest. The
                // body goes as the raw JSON text.
                String code = HttpUtil.sendPost(AccountApi.eventBaseUrl + "/api/v1/event",
                        Base64Util.encode(timePrefix + md5), json);

                LogTool.v("aw_event", "上报请求返回code:" + code);
                // Only the exact string "200" counts as success. On any other code the events stay
                // stored, and the next tick sends them again.
                if (code.equals("200")) {
                    if (firstReportPending) {
                        LogTool.w("数据中心上报成功");
                        firstReportPending = false;
                    }
                    // Clearing is given the same snapshot that was just sent.
                    MMKVUtils.clearEventData(eventDataList);
                }
            } finally {
                // Released on every exit so the next scheduled run can upload.
                reporting.set(false);
            }
        });
    }

    // ════════════════════════════════════════════════
    // 配置获取
    // ════════════════════════════════════════════════

    /**
     * 检查版本更新
     */
    public static void checkVersion() {
        // Without stored user info the user is logged out and no version request is made.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            LoginManager.logout();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelReporter.channelId);
        // Host app version code and SDK version code are sent as text.
        params.put("version_code", "" + Kits.Package.getVersionCode());
        params.put("sdk_ver", "" + Constants.SDKVersionName.VERSION_CODE);

        // Signature steps: sort the keys, join them with getParamStr, append the app key, then
        // MD5.
        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        // sign is added after the digest, so it is not part of the signed string.
        params.put("sign", md5Str);
        // user_id is added after signing, so it travels with the request but is not covered by
        // sign.
        params.put("user_id", userInfo.account);

        AccountApi.updateApi().checkVersion(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<CheckVersionBean>() {
                    @Override
                    public void onSuccess(CheckVersionBean checkVersionBean) {
                        super.onSuccess(checkVersionBean);
                        // An update dialog appears only when data exists, update_url is non-empty
                        // and update_type is 1 or 2. For example, type 3 with a URL falls through
                        // to enable notices.
                        if (checkVersionBean != null) {
                            CheckVersionBean.DataBean dataBean = checkVersionBean.data;
                            if (dataBean != null) {
                                if (!Kits.Empty.check(dataBean.update_url)) {
                                    if (dataBean.update_type == 1 || dataBean.update_type == 2) {
                                        AppUpdater.showUpdate(dataBean);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached for a null bean, no data, an empty URL or any other update_type,
                        // letting the notice flow go ahead.
                        NoticeDialog.enableShow();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        super.onError(apiError);
                        // Error type 401 stops here after the default handling. Every other error
                        // opens the regain-version dialog.
                        if (apiError.getType() == 401) return;
                        new RegainVersionDialog().showDialog();
                    }
                });
    }


    /**
     * 刷新登录令牌
     *
     * @param token    旧 Token
     * @param listener 回调
     */
    public static void refreshToken(String token, ResultCallback<LoginResultBean> listener) {
        // Unsigned request carrying the old token plus device and app identifiers.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("machine_name", Build.MODEL);
        params.put("os", "android");
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);
        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("mac", DeviceUtil.getMac());
        params.put("app_id", Constants.APP_ID);
        params.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);
        params.put("app_version", Kits.Package.getVersionName());
        // The emulator check uses AwSDK.mActivity, and its result is sent as the text "true" or
        // "false".
        boolean androidEmulator = EmulatorDetectUtil.isEmulator(AwSDK.mActivity);
        params.put("is_simulator", "" + androidEmulator);

        // The caller's listener gets the result directly on the main thread.
        AccountApi.userApi()
                .refreshToken(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 轮播消息
    // ════════════════════════════════════════════════

    /**
     * 启动轮播消息定时拉取（每 600 秒执行一次）
     */
    public static void startRollMsgPolling() {
        // Checked only when this method runs; with isOpen false, nothing is scheduled.
        if (!RollMsgView.isOpen) return;

        // The first fetch runs at once, and each next one starts 600 seconds after the previous
        // run returns.
        AppExecutors.getInstance().scheduledExecutor()
                .scheduleWithFixedDelay(
                        () -> requestRollMsg(false),
                        0, 600, TimeUnit.SECONDS);
    }

    /**
     * 从服务端拉取轮播消息列表，有数据则刷新轮播，没数据则清空并隐藏轮播
     *
     * @param isShowSelf true 时请求附带 self=1
     */
    public static void requestRollMsg(boolean isShowSelf) {
        String token = MMKVUtils.getToken();
        // Without a token the call does nothing, so polling ticks before login send no request.
        if (Kits.Empty.check(token)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // self=1 is sent only when isShowSelf is true.
        if (isShowSelf) params.put("self", "1");

        AccountApi.userApi()
                .getRollMsg(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<RollMsgBean>() {
                    @Override
                    public void onSuccess(RollMsgBean rollMsgBean) {
                        RollMsgBean.DataBean dataBean = rollMsgBean.data;
                        // A reply without data is handled like an error: the list is cleared and
                        // the roll view hidden.
                        if (dataBean == null) {
                            clearRollMsg();
                            return;
                        }

                        // Replaces the whole list and restarts from index 0 before the float ball
                        // redraws.
                        RollMsgView.broadcastList = dataBean.list;
                        // Only a self request turns push mode off; timed polls leave it unchanged.
                        if (isShowSelf) RollMsgView.isPushMode = false;
                        RollMsgView.currentIndex = 0;
                        FloatBallManager.getInstance().updateRollDisplay(false);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        clearRollMsg();
                    }

                    // Shared by the empty-data path and the error path.
                    public void clearRollMsg() {
                        RollMsgView.broadcastList = null;
                        FloatBallManager.getInstance().hideRollMsg();
                    }
                });
    }


    // ════════════════════════════════════════════════
    // 微信
    // ════════════════════════════════════════════════

    /**
     * 绑定微信，成功后刷新悬浮球页面并回调 SDK 层
     *
     * @param sessionId 微信授权返回的会话ID
     */
    public static void bindWeChat(String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("session_id", sessionId);
        params.put("package_name", DeviceUtil.getPackageName());

        // The progress dialog is shown on AwSDK.mActivity before the request goes out.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        AccountApi.userApi()
                .bindWX(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<BindWXBean>() {
                    @Override
                    public void onSuccess(BindWXBean bindWXBean) {
                        super.onSuccess(bindWXBean);
                        ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                        FloatBallHelper.get().webViewReLoad();
                        // The external listener is optional; the toast and the web view reload
                        // happen either way.
                        if (AwSDK.bindWeChatListener != null) {
                            AwSDK.bindWeChatListener.bindSuccess(bindWXBean.data.weixin_info);
                        }
                    }
                });
    }

    // ════════════════════════════════════════════════
    // 用户信息
    // ════════════════════════════════════════════════

    /**
     * 查询当前用户信息
     *
     * @param listener 回调
     */
    public static void queryUserInfo(ResultCallback<QueryUserInfoBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        // Sends only the stored token. Parsing and error handling are left to the caller's
        // listener.
        params.put("token", MMKVUtils.getToken());

        AccountApi.userApi()
                .queryUserInfo(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 通过微信分享或操作 —— 无 Bitmap/链接参数的简化版本
     *
     * @param activity 宿主 Activity
     * @param type     操作类型
     */
    public static void openWeChat(Activity activity, String type) {
        // Delegates with no bitmap, an empty url, title and text, and target 0.
        openWeChat(activity, type, null, "", "", "", 0);
    }

    /**
     * 通过微信分享或操作 —— 携带 Bitmap 图片的简化版本
     *
     * @param activity      宿主 Activity
     * @param type          操作类型
     * @param bitmap        待分享图片
     * @param toWeChatState 分享到微信的目标
     */
    public static void openWeChat(Activity activity, String type, Bitmap bitmap, int toWeChatState) {
        // Delegates with an empty url, title and text.
        openWeChat(activity, type, bitmap, "", "", "", toWeChatState);
    }

    /**
     * 通过微信分享或操作 —— 携带网页/小程序参数的简化版本
     *
     * @param activity      宿主 Activity
     * @param type          操作类型
     * @param url           网页/小程序 URL
     * @param title         分享标题
     * @param text          分享描述文本
     * @param toWeChatState 分享到微信的目标
     */
    public static void openWeChat(Activity activity, String type, String url, String title, String text, int toWeChatState) {
        // Delegates with a null bitmap.
        openWeChat(activity, type, null, url, title, text, toWeChatState);
    }

    /**
     * 通过微信分享或操作 —— 完整参数版本
     * <p>
     * 流程：向服务端获取微信 AppId → 获取到则调用微信 SDK 分发操作 → 未获取到时，分享文本直接唤起微信，其他操作提示。
     *
     * @param activity      宿主 Activity
     * @param type          操作类型：login(登录)、authorize(授权)、share_text、share_picture、share_url、start_mini_program
     * @param bitmap        分享图片
     * @param url           网页/小程序 URL
     * @param title         分享标题
     * @param text          分享描述文本
     * @param toWeChatState 分享到微信的目标
     */
    public static void openWeChat(Activity activity, String type, Bitmap bitmap, String url, String title, String text, int toWeChatState) {
        HashMap<String, String> params = new HashMap<>();
        // Time is in milliseconds, as in most signed requests here.
        String time = String.valueOf(System.currentTimeMillis());
        params.put("app_id", Constants.APP_ID);
        params.put("time", time);
        params.put("channel_id", ChannelReporter.channelId);
        params.put("package_name", DeviceUtil.getPackageName());

        // Signed like checkVersion. sign is added last and is left out of the digest.
        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        // Progress is shown on the caller's activity, not on AwSDK.mActivity.
        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .getWXAppId(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<WXConfigBean>() {
                    @Override
                    public void onSuccess(WXConfigBean wxConfigBean) {
                        super.onSuccess(wxConfigBean);
                        WXConfigBean.DataBean data = wxConfigBean.data;
                        // A missing data block and an empty weixin_appid take the same fallback
                        // path.
                        if (data == null || TextUtils.isEmpty(data.weixin_appid)) {
                            // 未获取到 AppId —— 分享文本时直接唤起微信，其他操作 Toast 提示
                            if (type.equals("share_text")) {
                                // With no app id, share_text opens the WeChat app by its launcher
                                // activity, and the text is not passed along.
                                Kits.App.startApplication(activity,
                                        "com.tencent.mm", "com.tencent.mm.ui.LauncherUI",
                                        ResourceUtil.getString("aw_wechat"));
                            } else {
                                ToastUtil.toast(ResourceUtil.getString("aw_get_wx_appid_empty"));
                            }
                            return;
                        }

                        // 已获取到 AppId，继续微信操作
                        Constants.WX_APP_ID = data.weixin_appid;
                        LogTool.e("AppId：" + Constants.WX_APP_ID);
                        // Constants.WX_APP_ID is overwritten on every successful fetch, before
                        // WeChatLauncher.init is called.
                        WeChatLauncher.init(activity);
                        // The bitmap is used only by share_picture. url, title and text are used
                        // only by share_url and start_mini_program. An unknown type does nothing
                        // after init.
                        switch (type) {
                            case "login": WeChatLauncher.login();break;
                            case "authorize": WeChatLauncher.authorize();break;
                            case "share_text": WeChatLauncher.shareText();break;
                            case "share_picture": WeChatLauncher.sharePicture(bitmap, toWeChatState);break;
                            case "share_url": WeChatLauncher.shareUrl(url, title, text, toWeChatState);break;
                            case "start_mini_program": WeChatLauncher.startMiniProgram(url, title, toWeChatState);break;
                        }
                    }
                });
    }


    // ════════════════════════════════════════════════
    // 游戏充值 — 支付订单
    // ════════════════════════════════════════════════

    /**
     * 发起游戏充值支付订单，成功后拉起微信/支付宝 SDK 或完成 PC 支付
     *
     * @param payType 支付类型：PAY_WEIXIN / PAY_ALIPAY / PAY_PC
     * @param payData 充值数据（金额、商品、订单号等）
     */
    public static void pay(String payType, PayData payData) {
        // Uses the SDK's current activity for the progress dialog.
        Activity activity = AwSDK.mActivity;
        ProgressDialogUtil.getInstance().show(activity);

        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);

        // 根据支付类型设置通道
        switch (payType) {
            // Any payType other than these three sends no channel, and the success handler below
            // then takes no action.
            case "PAY_ALIPAY":
                params.put("channel", "" + Constants.ALI_PAY_CHANNEL_NO);
                break;
            case "PAY_WEIXIN":
                params.put("channel", "" + Constants.WX_PAY_CHANNEL_NO);
                break;
            case "PAY_PC":
                params.put("channel", "" + Constants.PC_PAY_CHANNEL_NO);
                break;
        }

        // Time in milliseconds.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("amount", payData.amount);
        params.put("original_amount", payData.original_amount);
        params.put("amount_unit", payData.amount_unit);
        params.put("ext", payData.ext);
        params.put("item_id", payData.goodsId);
        params.put("item_name", payData.goodsName);
        params.put("notify_url", payData.notify_url);
        params.put("out_trade_no", payData.orderNum);
        params.put("site_uid", payData.site_uid);
        params.put("channel_id", ChannelReporter.channelId);
        params.put("package_name", DeviceUtil.getPackageName());

        // 代金券参数（有券才传）
        if (!(Kits.Empty.check(payData.getCoupon())
                || Kits.Empty.check(payData.getCoupon().cdkey))) {
            // Reached only when both the coupon and its cdkey pass Kits.Empty.check as non-empty.
            // The coupon is sent as JSON and is part of the signed string.
            String coupon = FastJsonUtils.toJson(payData.getCoupon());
            params.put("coupon", coupon);
        }

        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        // Signing happens after the coupon and all other fields are in, so every field except sign
        // is covered.
        params.put("sign", md5Str);

        AccountApi.payApi()
                .getPayResult(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<PayResultBean>() {
                    @Override
                    public void onSuccess(PayResultBean payResultBean) {
                        super.onSuccess(payResultBean);
                        PayResultBean.DataBean dataBean = payResultBean.data;

                        // 支付结果无数据时提示
                        if (dataBean == null) {
                            String tips = ResourceUtil.getString("aw_pay_interface_data_empty");
                            ToastUtil.toast(tips);
                            // Coin purchases reset PayDialog.pendingRechargeCoins to 0. Other
                            // payments report failure to the game, except PC payments, which get
                            // only the toast.
                            if (payData.isCoin()) {
                                PayDialog.pendingRechargeCoins = 0;
                            } else if (!payType.equals("PAY_PC")) {
                                AwSDKNotifier.payFailListener(payData.orderNum, "", payType, tips);
                            }
                            return;
                        }

                        // 根据支付方式拉起对应支付 SDK
                        switch (payType) {
                            case "PAY_WEIXIN":
                                // The order is stored first, with the SDK order number set on
                                // payData, and then the WeChat payment request is sent.
                                saveIndent(dataBean, "wechat", payData);
                                WeChatPay.sendPayRequest(dataBean, payData);
                                break;
                            case "PAY_ALIPAY":
                                // Same order as WeChat: store the order, then hand data and
                                // payData to the Alipay handler.
                                saveIndent(dataBean, "alipay", payData);
                                AliPayHandler.pay(dataBean, payData);
                                break;
                            case "PAY_PC":
                                // PC payment completes on the server reply alone, with no
                                // third-party SDK. It shows a toast, stores the order, reports to
                                // the channel and reports success with the SDK order number.
                                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                                saveIndent(dataBean, payType, payData);
                                payData.setPayType(payType);
                                ChannelReporter.reportPay(payData);
                                AwSDKNotifier.payFinishListener();
                                AwSDKNotifier.paySuccessListener(payData.orderNum, dataBean.ORDER_NO, "PAY_PC");
                                break;
                        }
                    }

                    /** 保存支付订单到本地，非 PC 支付延迟 3 秒弹出订单查询窗 */
                    public void saveIndent(PayResultBean.DataBean data, String type, PayData payData) {
                        // Coin purchases are not stored and get no order dialog.
                        if (payData.isCoin()) return;
                        payData.setPayType(type);
                        payData.setSdkOrderNum(data.ORDER_NO);
                        MMKVUtils.savePayIndent(payData);

                        // WeChat and Alipay pass "wechat" or "alipay", so they get the order
                        // dialog 3000 ms later. PC passes "PAY_PC" and gets none.
                        if (!type.equals("PAY_PC")) {
                            MainLooper.getInstance().postDelayed(() -> {
                                new PayIndentDialog().showPayIndentDialog(payData);
                            }, 3000);
                        }
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        super.onError(apiError);

                        // Only non-PC, non-coin payments send failure to the game listener. Coin
                        // purchases instead reset the pending coins and show the message. PC
                        // non-coin payments get neither.
                        if (!(payType.equals("PAY_PC") || payData.isCoin())) {
                            AwSDKNotifier.payFailListener(payData.orderNum, "", payType, apiError.getMessage());
                        } else if (payData.isCoin()) {
                            PayDialog.pendingRechargeCoins = 0;
                            ToastUtil.toast(apiError.getMessage());
                        }

                        // Type 407 records whether this was a coin purchase and hands the pay type
                        // and data to the real-name dialog. Type 409 fetches PC gears with the
                        // recharge dialog shown.
                        if (apiError.getType() == 407) {
                            CoinState.setCoin(payData.isCoin());
                            PayHandData payHandData = new PayHandData(payType, payData);
                            RealNameAuthDialog.postShowAuthName(true, payHandData);
                        } else if (apiError.getType() == 409) {
                            fetchPcRechargeGears(true);
                        }
                    }
                });
    }

    // ════════════════════════════════════════════════
    // 游戏充值 — 订单查询
    // ════════════════════════════════════════════════

    /**
     * 通过平台订单号查询支付结果
     *
     * @param sdkOrderNum SDK 平台订单号
     * @param listener    回调
     */
    public static void querySdkOrder(String sdkOrderNum, ResultCallback<IndentStatusBean> listener) {
        // Signed like pay, with order_no naming the SDK-side order; the listener gets the reply as
        // is.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("order_no", sdkOrderNum);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        AccountApi.payApi()
                .querySdkIndent(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 通过游戏订单号查询支付结果
     *
     * @param gameOrderNum 游戏订单号
     * @param listener     回调
     */
    public static void queryGameOrder(String gameOrderNum, ResultCallback<IndentStatusBean> listener) {
        // Same as querySdkOrder but keyed by the game's out_trade_no.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("out_trade_no", gameOrderNum);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        AccountApi.payApi()
                .queryGameIndent(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 短信验证码（注册 / 绑定手机 / 找回密码）
    // ════════════════════════════════════════════════

    /**
     * 发送注册手机验证码
     *
     * @param activity 宿主 Activity（显示进度弹窗）
     * @param phone    手机号码
     * @param tpl      短信模板
     * @param listener 回调
     */
    public static void sendRegisterVerifyCode(Activity activity, String phone, String tpl, ResultCallback<BaseHttpResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("tpl", tpl);

        // The digest covers the sorted phone, app_id, time and tpl, plus the app key.
        Map<String, String> paramMap = Kits.sortMapByKey(params);
        String paramsStr = HttpUtil.getParamStr(paramMap);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        // The progress dialog is shown on the caller's activity just before the request.
        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .sendVerifyCodePhoneRegister(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 发送绑定手机验证码
     * <p>
     * isLogin=true 时走微信登录绑定验证码接口，否则走标准绑定验证码接口。
     *
     * @param activity 宿主 Activity
     * @param isLogin  是否为登录流程中的绑定
     * @param phone    手机号码
     * @param listener 回调
     */
    public static void sendBindPhoneVerifyCode(Activity activity, boolean isLogin, String phone, ResultCallback<BaseHttpResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The login flow sends app_id and a time in seconds, so 12,345 ms becomes 12. The other
        // flow sends the stored token and no time.
        if (isLogin) {
            params.put("app_id", Constants.APP_ID);
            params.put("time", "" + (System.currentTimeMillis() / 1000));
        } else {
            params.put("token", MMKVUtils.getToken());
        }
        // Both flows send the stored IP values, and these are part of the signed string.
        params.put("ipv4", Constants.IPV4);
        params.put("ipv6", Constants.IPV6);

        String paramsStr = HttpUtil.getParamStr(params);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        ProgressDialogUtil.getInstance().show(activity);
        // The endpoint follows isLogin, matching the fields chosen above.
        if (isLogin) {
            AccountApi.userApi()
                    .sendWXLoginVerifyCodeBindPhone(params)
                    .compose(RxSchedulers.io())
                    .compose(RxSchedulers.mainThread())
                    .subscribe(listener);
        } else {
            AccountApi.userApi()
                    .sendVerifyCodeBindPhone(params)
                    .compose(RxSchedulers.io())
                    .compose(RxSchedulers.mainThread())
                    .subscribe(listener);
        }
    }

    /**
     * 绑定手机号
     *
     * @param activity 宿主 Activity
     * @param phone    手机号码
     * @param code     验证码
     * @param token    用户 Token
     * @param listener 回调
     */
    public static void bindPhone(Activity activity, String phone, String code, String token, ResultCallback<BaseHttpResult> listener) {
        // Unsigned. The token is the caller's argument rather than the stored one.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", code);
        params.put("token", token);

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .bindPhone(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 实名认证
    // ════════════════════════════════════════════════

    /**
     * 提交实名认证信息
     *
     * @param activity 宿主 Activity
     * @param name     真实姓名
     * @param idCard   身份证号
     * @param listener 回调
     */
    public static void certifyRealName(Activity activity, String name, String idCard, ResultCallback<AuthNameBean> listener) {
        // When logoutIfNotLoggedIn returns true, no request is made and the listener is never
        // called.
        if (LoginManager.logoutIfNotLoggedIn()) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("realname", name);
        params.put("idcard", idCard);
        params.put("token", MMKVUtils.getToken());

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .certification(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 设置 — 修改密码
    // ════════════════════════════════════════════════

    /**
     * 修改登录密码（密码以 MD5 提交）
     *
     * @param activity 宿主 Activity
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param confirmPassword 确认新密码
     * @param listener    回调
     */
    public static void changePassword(Activity activity, String oldPassword, String newPassword, String confirmPassword, ResultCallback<LoginResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        // Each password is hashed on its own before sending. MD5 is deterministic, so equal new
        // and confirm inputs still give equal values.
        params.put("old_pwd", MD5Util.md5Encode(oldPassword));
        params.put("new_pwd", MD5Util.md5Encode(newPassword));
        params.put("re_pwd", MD5Util.md5Encode(confirmPassword));
        params.put("token", MMKVUtils.getToken());

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .alterPW(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 设置昵称
     *
     * @param activity 宿主 Activity
     * @param alias    昵称
     * @param listener 回调
     */
    public static void setAccountAlias(Activity activity, String alias, ResultCallback<BaseHttpResult> listener) {
        // Unsigned; sends only the alias and the stored token.
        HashMap<String, String> params = new HashMap<>();
        params.put("alias", alias);
        params.put("token", MMKVUtils.getToken());

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .setAlias(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 公告
    // ════════════════════════════════════════════════

    /**
     * 拉取公告列表（只执行一次）
     * <p>
     * 如果拉取失败或列表为空，直接转去拉取排行榜
     */
    public static void fetchNotice() {
        // The flag is set before the login check. Once set, this method never requests again, even
        // if this call ended at the logout below.
        if (NoticeDialog.hasPendingNotice) return;
        NoticeDialog.hasPendingNotice = true;

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Uses the token from the stored user info, not MMKVUtils.getToken.
        params.put("token", userInfo.token);
        AccountApi.userApi()
                .getNotice(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<NoticeBean>() {
                    @Override
                    public void onSuccess(NoticeBean noticeBean) {
                        super.onSuccess(noticeBean);
                        // A null bean or an empty list skips straight to rankings.
                        if (noticeBean == null || Kits.Empty.check(noticeBean.data)) {
                            fetchRanking();
                            return;
                        }
                        // Stores the list on the dialog class and starts from the first notice.
                        NoticeDialog.notices = noticeBean.data;
                        NoticeDialog.index = 0;
                        NoticeDialog.showNotice(0);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        // Calls the two-argument onError with false in place of the default
                        // handling. It then moves on to rankings, so a failed notice request does
                        // not stop the chain.
                        onError(apiError, false);
                        fetchRanking();
                    }
                });
    }

    // ════════════════════════════════════════════════
    // 排行公告
    // ════════════════════════════════════════════════

    /**
     * 拉取排行榜数据（只执行一次），有数据则展示排行公告弹窗，无数据则检查绑定手机号
     */
    public static void fetchRanking() {
        // Same one-shot pattern as fetchNotice: the flag is set before the token check, so a call
        // without a token still blocks every later call.
        if (RankingBannerDialog.bannerShown) return;
        RankingBannerDialog.bannerShown = true;

        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            LogTool.e("未登录");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("os", "android");
        params.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);
        AccountApi.userApi()
                .getRanking(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<RankingBean>() {
                    @Override
                    public void onSuccess(RankingBean rankingBean) {
                        super.onSuccess(rankingBean);
                        // No rankings moves on to the bind-phone check, the last step of the
                        // notice, ranking and bind-phone chain.
                        if (rankingBean == null || Kits.Empty.check(rankingBean.data)) {
                            BindPhoneDialog.checkShowBindPhone();
                            return;
                        }
                        // Keeps the list on the dialog class and shows the first entry.
                        RankingBannerDialog.rankingList = rankingBean.data;
                        RankingBannerDialog.showRankingAt(0);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        // A failed request also moves on to the bind-phone check.
                        onError(apiError, false);
                        BindPhoneDialog.checkShowBindPhone();
                    }
                });
    }

    // ════════════════════════════════════════════════
    // 充值订单检测
    // ════════════════════════════════════════════════

    /**
     * 充值前校验金额是否满足充值条件，通过后回调
     *
     * @param amount   充值金额
     * @param listener 检测通过回调
     */
    public static void checkIndent(String amount, IndentCheckListener listener) {
        // When not logged in, it shows a toast and logs out, and the listener is never called.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        // site_uid is the stored account of the current user.
        params.put("site_uid", userInfo.account);
        params.put("amount", amount);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // Sorted and signed like pay, with time in milliseconds.
        String paramsStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        AccountApi.payApi()
                .indentCheck(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<BaseHttpResult>() {
                    @Override
                    public void onSuccess(BaseHttpResult baseHttpResult) {
                        super.onSuccess(baseHttpResult);
                        // Only success calls the listener; errors never reach it.
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        super.onError(apiError);
                        // Type 407 opens the real-name check. Other error types get only the
                        // default handling.
                        if (apiError.getType() == 407) {
                            RealNameAuthDialog.checkAndShowAuth();
                        }
                    }
                });
    }

    // ════════════════════════════════════════════════
    // 红白包
    // ════════════════════════════════════════════════

    /**
     * 获取红白包配置
     *
     * @param listener 回调
     */
    public static void fetchRedWhiteConfig(ResultCallback<RedWhiteConfigBean> listener) {
        // The logged-out path shows a toast and logs out, and the listener is not called.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);
        // The emulator flag is sent as "true" or "false", checked against AwSDK.mActivity.
        boolean androidEmulator = EmulatorDetectUtil.isEmulator(AwSDK.mActivity);
        params.put("is_simulator", androidEmulator + "");

        AccountApi.userApi()
                .getRedWhiteConfig(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // 登出
    // ════════════════════════════════════════════════

    /**
     * 注销登录
     *
     * @param logoutType 注销类型
     */
    public static void logout(int logoutType) {
        String token = MMKVUtils.getToken();
        // The server call is made only when a token is stored.
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            AccountApi.userApi()
                    .logout(params)
                    .compose(RxSchedulers.io())
                    .compose(RxSchedulers.mainThread())
                    .subscribe(new ResultCallback<BaseHttpResult>() {
                        @Override
                        public void onSuccess(BaseHttpResult baseHttpResult) {
                            super.onSuccess(baseHttpResult);
                        }

                        @Override
                        public void onError(ApiError apiError) {
                            // Errors use the two-argument onError with false rather than the
                            // default handling.
                            super.onError(apiError, false);
                        }
                    });
        }
        // Local logout runs at once, without waiting for the server reply, and runs even when no
        // token was stored.
        LoginManager.logoutByType(logoutType);
    }

    // ════════════════════════════════════════════════
    // 找回密码
    // ════════════════════════════════════════════════

    /**
     * 发送忘记密码验证码
     * <p>
     * 未使用已绑定手机号时先校验手机号，格式不正确则不发送。
     *
     * @param activity 宿主 Activity
     * @param bindPhone 是否使用已绑定手机号（true=使用已绑定号码，false=使用用户输入）
     * @param phone    用户输入的手机号（bindPhone=false 时必填）
     * @param tpl      短信模板类型
     * @param listener 回调
     */
    public static void sendFindPwdVerifyCode(Activity activity, boolean bindPhone, String phone, String tpl, ResultCallback<BaseHttpResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        // The stored token is always sent, and tpl selects the template.
        params.put("token", MMKVUtils.getToken());
        params.put("tpl", tpl);

        // With bindPhone true, no phone field is sent. With false, a number failing
        // Kits.checkPhone ends the method before the progress dialog, and the listener is never
        // called.
        if (!bindPhone) {
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }

        // Time in milliseconds, added before signing so it is covered by sign.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String paramsStr = HttpUtil.getParamStr(params);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        params.put("sign", md5Str);

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .sendVerifyCodeFindPwd(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 重置登录密码
     *
     * @param activity 宿主 Activity
     * @param bindPhone 是否使用已绑定手机号
     * @param phone    用户输入的手机号
     * @param password 新密码
     * @param captcha  验证码
     * @param listener 回调
     */
    public static void resetPassword(Activity activity, boolean bindPhone, String phone, String password, String captcha, ResultCallback<LoginResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        // The password is hashed before it goes into the map.
        params.put("new_pwd", MD5Util.md5Encode(password));

        // Same phone rule as sendFindPwdVerifyCode: an invalid number returns without a request or
        // a callback.
        if (!bindPhone) {
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }

        params.put("captcha", captcha);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        String paramsStr = HttpUtil.getParamStr(params);
        String md5Str = MD5Util.md5Encode(paramsStr + Constants.APP_KEY);
        // sign is added last, after captcha, app_id and time, so all of them are covered.
        params.put("sign", md5Str);

        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.userApi()
                .forgetPwd(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ════════════════════════════════════════════════
    // PC 充值（代金券 / 金币 / 充值档位）
    // ════════════════════════════════════════════════

    /**
     * 查询 PC 金币余额
     *
     * @param payData      充值数据（含金额）
     * @param payDialog    支付弹窗（用于更新余额）
     */
    public static void queryCoinBalance(PayData payData, PayDialog payDialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        // The amount comes from payData as text; the reply gives the platform balance and the
        // coins needed.
        params.put("amount", payData.amount);
        AccountApi.userApi()
                .getPcBalance(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<BalanceBean>() {
                    @Override
                    public void onSuccess(BalanceBean balanceBean) {
                        super.onSuccess(balanceBean);
                        BalanceBean.DataBean data = balanceBean.data;
                        if (data != null) {
                            // The second argument is true when need_coin exceeds platform_balance.
                            // Need 100 with balance 80 gives true; need 80 with balance 80 gives
                            // false.
                            payDialog.updateBalance(data.platform_balance, data.need_coin > data.platform_balance);
                        }
                    }

                    // Errors are ignored, so the dialog keeps whatever balance it showed.
                    @Override
                    public void onError(ApiError apiError) {}
                });
    }

    /**
     * 查询可用代金券列表
     *
     * @param amount   充值原始金额
     * @param listener 代金券选择回调
     */
    public static void fetchPcCoupons(String amount, CashCouponDialog.CashCouponListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        // status "0" is sent as a fixed value.
        params.put("status", "0");
        params.put("original_amount", amount);
        AccountApi.userApi()
                .getPcCoupon(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<CouponBean>() {
                    @Override
                    public void onSuccess(CouponBean couponBean) {
                        super.onSuccess(couponBean);
                        // A null bean or null data calls no listener. A non-empty list is passed
                        // as the bean; an empty list passes a null bean and a fixed hint text.
                        if (couponBean != null && couponBean.data != null) {
                            if (couponBean.data.size() > 0) {
                                listener.onSelect(null, couponBean, "");
                            } else {
                                listener.onSelect(null, null, "暂无可用代金券 >");
                            }
                        }
                    }

                    // Errors are ignored and the listener is not called.
                    @Override
                    public void onError(ApiError apiError) {}
                });
    }

    /**
     * 获取 PC 充值档位
     *
     * @param showRechargeDialog true 表示获取后弹出充值弹窗，
     *                           false 表示仅刷新档位配置
     */
    public static void fetchPcRechargeGears(boolean showRechargeDialog) {
        // Also called with true from the 409 error path in pay.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        AccountApi.userApi()
                .getPcRechargeGears(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<PcRechargeGearsBean>() {
                    @Override
                    public void onSuccess(PcRechargeGearsBean pcRechargeGearsBean) {
                        super.onSuccess(pcRechargeGearsBean);
                        PcRechargeGearsBean.DataBean data = pcRechargeGearsBean.data;
                        // Logs the whole reply as JSON before it is applied.
                        LogTool.d("pcRechargeGearsBean:" + FastJsonUtils.toJson(pcRechargeGearsBean));
                        if (data != null) {
                            // 充值档位
                            PcRechargeGearsBean.DataBean.PlatformBean platformBean = data.platform;
                            if (platformBean != null) {
                                // Preset amounts and the notify URL are copied from the platform
                                // block.
                                RechargeDialog.presetAmounts = platformBean.charge_item;
                                RechargeDialog.notifyUrl = platformBean.notify_url;
                                // The raw value is stored first, then overridden for 0 and 1. A
                                // value of 0 gives 0. A value of 1 gives 1 when
                                // is_pay_platform_coin is 1; otherwise it gives 1 only when
                                // balance is above 0, so balance 0 gives 0 and 5 gives 1. Any
                                // other value stays as sent.
                                RechargeDialog.showPlatformCoin = platformBean.is_platform_coin;
                                if (platformBean.is_platform_coin == 0) {
                                    RechargeDialog.showPlatformCoin = 0;
                                } else if (platformBean.is_platform_coin == 1) {
                                    if (platformBean.is_pay_platform_coin == 1) {
                                        RechargeDialog.showPlatformCoin = 1;
                                    } else {
                                        RechargeDialog.showPlatformCoin = platformBean.balance > 0 ? 1 : 0;
                                    }
                                }
                            }

                            // 代金券是否可用
                            PcRechargeGearsBean.DataBean.Coupon coupon = data.coupon;
                            if (coupon != null) {
                                // The new pay API flag follows is_coupon == 1. Without a coupon
                                // block, the previous value is kept.
                                RechargeDialog.useNewPayApi = coupon.is_coupon == 1;
                            }

                            // The dialog opens only when data exists, after all the static fields
                            // above are set.
                            if (showRechargeDialog) {
                                RechargeDialog.showRechargeDialog();
                            }
                        }
                    }
                });
    }

}
