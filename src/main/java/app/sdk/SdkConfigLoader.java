/*
 * Fetches the SDK configuration from the server with a signed request, checks it, and spreads its
 * fields into static flags and settings across the SDK. loadConfig builds the parameters, signs
 * them with MD5 over the sorted values plus APP_KEY, and sends the request on an IO thread, with
 * results delivered on the main thread. A response with real-name strategy data is passed to the
 * callback and applied. Then either the privacy agreement is shown, or the config is saved to MMKV
 * and permissions are set up. On error, status 405 ends the process, and other errors fall back to
 * the saved config or to a retry dialog. applyConfigFields writes the fields and also starts the
 * float ball, event reporting and possibly a docking view, so these happen on every call.
 */
package app.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.ui.view.DockingView;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import org.xxtea.XXTEA;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.base.ResultCallback;
import app.dialog.PrivacyAgreementDialog;
import app.dialog.AppUpdater;
import app.dialog.BannerConfig;
import app.dialog.BindPhoneDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RegainConfigDialog;
import app.floatball.FloatBallManager;
import app.floatview.FloatingGiftView;
import app.net.ApiError;
import app.net.RxSchedulers;
import app.sdk.request.AccountApi;
import app.sdk.request.SdkRequests;
import sdk.channel.ChannelReporter;

/**
 * 游戏配置加载器
 */
public class SdkConfigLoader {
    /**
     * Each of these four flags is true only when its config field is exactly 1. They are rewritten
     * on every apply.
     */
    public static volatile boolean isRoleReport;
    public static volatile boolean isClientAdReport;
    public static volatile boolean isNoNetwork;
    public static volatile boolean isCrashLog;

    public static void applyConfig(SdkConfigBean.DataBean dataBean) {
        applyConfigFields(dataBean);
    }

    public static void loadConfig(boolean showProgress, ResultCallback<SdkConfigBean> callback) {
        Activity activity = AwSDK.mActivity;
        // A destroyed activity ends the load silently, and the callback is never called.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        DeviceIdHelper.ensureOaid();
        HashMap<String, String> params = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelReporter.channelId);
        params.put("time", time);
        boolean isEmulator = EmulatorDetectUtil.isEmulator(activity);
        // Sent as the string "true" or "false".
        params.put("is_simulator", isEmulator + "");
        params.put("os", "android");
        params.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);
        params.put("app_version", Kits.Package.getVersionName());
        params.put("package_name", DeviceUtil.getPackageName());
        if (isEmulator) {
            Log.d(LogTool.TAG_PUBLIC, "是模拟器");
        } else {
            Log.d(LogTool.TAG_PUBLIC, "不是模拟器");
        }
        // 签名按键排序后的参数计算，签名本身加入原参数表
        Map<String, String> sortMap = Kits.sortMapByKey(params);
        String paramStr = HttpUtil.getParamStr(sortMap);
        // The signature is computed before "sign" is put into params, so it is not part of its own
        // input. APP_KEY is appended to the string and never sent as a parameter.
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        params.put("sign", sign);
        if (showProgress) {
            ProgressDialogUtil.getInstance().show(activity, ResourceUtil.getString("aw_get_game_config"));
        }
        // io() followed by mainThread() means the callbacks run on the main thread, where they
        // show toasts and dialogs.
        AccountApi.configApi()
                .getSdkConfig(params)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ResultCallback<SdkConfigBean>() {
                    @Override
                    public void onSuccess(SdkConfigBean sdkConfigBean) {
                        super.onSuccess(sdkConfigBean);
                        SdkConfigBean.DataBean data = sdkConfigBean.data;
                        // Without name_auth and its strategy the config counts as unusable. A
                        // toast and the retry dialog are shown, and the callback is not called.
                        if (data == null || Kits.Empty.check(data.name_auth) || Kits.Empty.check(data.name_auth.name_auth_strategy)) {
                            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
                            RegainConfigDialog.showRegainConfigDialog();
                            return;
                        }
                        // The callback runs before applyConfig, so at that point the static
                        // settings still hold the previous values.
                        if (callback != null) {
                            callback.onSuccess(sdkConfigBean);
                        }
                        if (showProgress) {
                            ToastUtil.toast(ResourceUtil.getString("aw_game_config_success"));
                        }
                        // Applying first sets IS_SHOW_FIRST_START_DIALOG from this response, so
                        // the check below uses the new value.
                        applyConfig(data);
                        // Having no saved config marks a first start. While nothing is saved, each
                        // successful load with the flag set shows the agreement dialog and skips
                        // saving and permission setup.
                        if (Constants.IS_SHOW_FIRST_START_DIALOG && MMKVUtils.getSdkConfig() == null) {
                            //未同意用户协议并且是首次启动显示协议弹窗
                            PrivacyAgreementDialog.showAgreement(activity, data);
                            return;
                        }
                        //配置保存本地
                        MMKVUtils.saveSdkConfig(data);
                        PermissionsUtil.initPermission(activity, null);
                    }

                    @Override
                    public void onError(ApiError e) {
                        // For status 405 there is no fallback: a long toast is shown and the
                        // process exits 3000 ms later.
                        if (e.getType() == 405) {
                            ToastUtil.toast(e.getMessage(), Toast.LENGTH_LONG);
                            MainLooper.getInstance().postDelayed(() -> System.exit(0), 3000);
                        } else {
                            super.onError(e, showProgress);
                            SdkConfigBean.DataBean dataBean = MMKVUtils.getSdkConfig();
                            // The saved config must pass the same name_auth check as a fresh
                            // response. It is applied but not saved again, and the callback is not
                            // called on either error path.
                            if (dataBean != null && !Kits.Empty.check(dataBean.name_auth) && !Kits.Empty.check(dataBean.name_auth.name_auth_strategy)) {
                                applyConfig(dataBean);
                                PermissionsUtil.initPermission(activity, null);
                            } else {
                                RegainConfigDialog.showRegainConfigDialog();
                            }
                        }
                    }
                });
    }

    /**
     * data.name_auth must be non-null because it is read without a check further down. Both call
     * paths in loadConfig check it first. Blocks that are absent leave their previous values in
     * place.
     */
    public static void applyConfigFields(SdkConfigBean.DataBean data) {
        Constants.IS_SHOW_FIRST_START_DIALOG = data.is_privacy_modal == 1;
        Constants.LOGIN_TYPE_LIST1 = data.login_type1;
        Constants.LOGIN_TYPE_LIST2 = data.login_type2;
        SdkConfigBean.DataBean.ClientOnekeyBean clientOnekey = data.aliyun_client_onekey;
        if (clientOnekey != null) {
            // The one-key secret is decrypted from Base64 using APP_KEY. An empty result or a
            // missing block turns one-key off, and nothing in this method turns it back on.
            Constants.PHONE_ONE_KEY_SECRET = XXTEA.decryptBase64StringToString(clientOnekey.android, Constants.APP_KEY);
            if (Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
                OneKeyLoginHelper.oneKeyAvailable = false;
            }
        } else {
            OneKeyLoginHelper.oneKeyAvailable = false;
        }
        Constants.LINK_DATA_LIST = data.link;
        FloatBallHelper.MENU_URL_LIST = data.h5_menu;
        Constants.PAY_TYPE_LIST = data.pay_type;
        SdkConfigBean.DataBean.KefuBean kefu = data.kefu;
        Constants.KEFU_BEAN = kefu;
        Constants.KEFU_MENU_URL = data.kefu_menu;
        // The service dialog is enabled when kefu has at least one of qq, weixin or phone.
        Constants.IS_SHOW_SERVICE_DIALOG = kefu != null && (!Kits.Empty.check(kefu.qq) || !Kits.Empty.check(kefu.weixin) || !Kits.Empty.check(kefu.phone));
        // The service entry shows if a menu URL is configured or the dialog has contact data.
        AppUpdater.showService = !Kits.Empty.check(Constants.KEFU_MENU_URL) || Constants.IS_SHOW_SERVICE_DIALOG;
        Constants.PC_CHARGE_MENU = data.pc_charge_menu;
        // The logo is reset to the default before the brand check. Any brand not listed in the
        // switch keeps this default.
        Constants.LOGO_RES = "aw_logo_afy";
        if (!Kits.Empty.check(data.brand)) {
            // "aw" gives "aw_logo_aw" and "afy" gives "aw_logo_afy". The third case clears the
            // logo to an empty name.
            switch (data.brand) {
                case "aw":
                case "afy":
                    Constants.LOGO_RES = "aw_logo_" + data.brand;
                    break;
                case "qiba":
                    Constants.LOGO_RES = "";
                    break;
            }
        }
        // App内部分动态功能开关
        SdkConfigBean.DataBean.BindPhoneBean bind_phone = data.bind_phone;
        if (bind_phone != null) {
            // These two are written only when the bind_phone block is present.
            BindPhoneDialog.enabled = bind_phone.is_pop == 1;
            BindPhoneDialog.regDaysThreshold = bind_phone.reg_after_day;
        }

        SdkConfigBean.DataBean.SwitchBean switch_data = data.switch_data;
        if (switch_data != null) {
            // Each switch flag is true only for a value of exactly 1. Any other number, including
            // 2, means off.
            FloatingGiftView.autoDockEnabled = switch_data.is_sleep == 1;
            FloatBallHelper.isFullScreen = switch_data.is_full_screen == 1;
            LoginManager.isVisitorLogin = switch_data.is_fast_login == 1;
            LoginManager.isShowLoginDialog = switch_data.is_show_login == 1;
            LoginApi.isBindVisitor = switch_data.is_bind_visitor == 1;
            Constants.IS_TD = switch_data.is_play == 1;
            Constants.IS_AGREE_POLICY = switch_data.is_privacy_checked == 1;
        }

        // 支付渠道编号（未配置时使用默认值）
        SdkConfigBean.DataBean.PayNoBean pay_no = data.pay_no;
        if (pay_no != null) {
            // Values that are zero or negative fall back to 265 and 431. A missing pay_no block
            // leaves the channel numbers as they were.
            Constants.ALI_PAY_CHANNEL_NO = pay_no.alipay > 0 ? pay_no.alipay : 265;
            Constants.WX_PAY_CHANNEL_NO = pay_no.weixin > 0 ? pay_no.weixin : 431;
        }
        //悬浮球配置
        SdkConfigBean.DataBean.FloatBallBean float_ball = data.float_ball;
        if (float_ball != null) {
            FloatBallHelper.isShowFloat = float_ball.is_float == 1;
            BannerConfig.showBanner = float_ball.is_show_banner == 1;
            FloatingGiftView.edgeOffsetDp = float_ball.float_offset;
        }
        // 图标参数（未配置时使用默认值）
        SdkConfigBean.DataBean.IconBean iconBean = data.icon;
        if (iconBean != null) {
            // A scale of zero or less becomes 100.
            FloatingGiftView.sizePercent = iconBean.scale > 0 ? iconBean.scale : 100;
            // Remote images are used only when all three URLs are non-empty. Otherwise all three
            // URLs are blanked, so a partial set is never used.
            FloatingGiftView.useRemoteImages = !Kits.Empty.check(iconBean.left) && !Kits.Empty.check(iconBean.middle) && !Kits.Empty.check(iconBean.right);
            FloatingGiftView.leftIconUrl = FloatingGiftView.useRemoteImages ? iconBean.left : "";
            FloatingGiftView.centerIconUrl = FloatingGiftView.useRemoteImages ? iconBean.middle : "";
            FloatingGiftView.rightIconUrl = FloatingGiftView.useRemoteImages ? iconBean.right : "";
        }
        //悬浮球外链配置
        FloatBallHelper.FLOAT_URL = data.menu;
        FloatBallHelper.NAME_AUTH_FLOAT_URL = data.name_auth_menu;
        //公告播报配置
        SdkConfigBean.DataBean.BroadcastBean broadcast = data.broadcast;
        if (broadcast != null) {
            RollMsgView.topMarginDp = broadcast.height;
            RollMsgView.isOpen = broadcast.is_open == 1;
            // The float ball is refreshed after the broadcast values change, so the scrolling
            // message uses the new margin and open state.
            FloatBallManager.getInstance().refresh();
        }
        SdkConfigBean.DataBean.ArderBean arder = data.arder;
        if (arder != null) {
            NetworkWatcher.maxFailures = arder.no_network_time;
        }
        SdkConfigBean.DataBean.AuthNameBean nameAuth = data.name_auth;
        // Read without a null check; this relies on the method's precondition.
        Constants.IS_HOLIDAY = nameAuth.is_holiday == 1;
        Constants.NAME_AUTH_STRATEGY = nameAuth.name_auth_strategy;
        Constants.HOLIDAY_LIMIT = nameAuth.holiday_limit;
        Constants.WORKDAY_LIMIT = nameAuth.workday_limit;
        Constants.EXP_LIMIT = nameAuth.exp_limit;
        Constants.EXPIRE_GUIDE = nameAuth.expire_guide;
        RealNameAuthDialog.realNameTip = nameAuth.msg;
        // An empty change_type becomes "SWITCH". For example, with "GIFT" the gift code and image
        // are kept; with "SWITCH" both become "".
        Constants.CHANGE_TYPE = Kits.Empty.check(nameAuth.change_type) ? "SWITCH" : nameAuth.change_type;
        Constants.GIFT_CODE = Constants.CHANGE_TYPE.equals("GIFT") ? nameAuth.gift_code : "";
        Constants.GIFT_IMG_URL = Constants.CHANGE_TYPE.equals("GIFT") ? nameAuth.gift_img : "";
        // The switch-account button is hidden unless is_show_switch is exactly 1.
        RealNameAuthDialog.hideSwitchAccount = nameAuth.is_show_switch != 1;
        // Entries with an empty key or url are skipped, and unknown keys are ignored. A later
        // entry with the same key overwrites an earlier one. Keys that are absent keep their
        // previous URL.
        if (!Kits.Empty.check(Constants.LINK_DATA_LIST)) {
            for (SdkConfigBean.DataBean.LinkBean linkData : Constants.LINK_DATA_LIST) {
                String key = linkData.key;
                if (Kits.Empty.check(key)) {
                    continue;
                }
                String url = linkData.url;
                if (Kits.Empty.check(url)) {
                    continue;
                }
                switch (key) {
                    case "Agreement":
                        Constants.AGREEMENT_URL = url;
                        break;
                    case "Privacy":
                        Constants.PRIVACY_URL = url;
                        break;
                    case "Children":
                        Constants.CHILDREN_URL = url;
                        break;
                }
            }
        }
        if (data.domain != null) {
            // All five URLs are overwritten together whenever domain is present, including with
            // null fields.
            AccountApi.phpBaseUrl = data.domain.API_BASE_URL_PHP;
            AccountApi.payUrl = data.domain.PAY_URL;
            AccountApi.goBaseUrl = data.domain.API_BASE_URL_GO;
            AccountApi.channelReportUrl = data.domain.CHANNEL_REPORT;
            AccountApi.eventBaseUrl = data.domain.EVENT_URL;
        }
        // Reporting is on only when callback is non-empty and not "API". A missing block or an
        // empty callback turns it off.
        if (data.toutiao != null && !Kits.Empty.check(data.toutiao.callback)) {
            ChannelReporter.enabled = !data.toutiao.callback.equals("API");
        } else {
            ChannelReporter.enabled = false;
        }
        if (data.report != null) {
            SdkConfigBean.DataBean.ReportBean report = data.report;
            Constants.ACTIVATE_REPORT_PROPORTION = report.activate;
            Constants.REG_REPORT_PROPORTION = report.reg;
            Constants.PAY_REPORT_PROPORTION = report.pay;
            // Zero or less becomes 99999999.
            Constants.SINCE_RETURN_PERIOD = report.since_return_period > 0 ? report.since_return_period : 99999999;
            // Sampled only on first start. nextInt(100) gives 0..99. With activate = 30, values
            // 30..99 (70 out of 100) set appStartLogged true and values 0..29 set it false. On
            // other starts the flag is left as it is.
            if (MMKVUtils.isFirstStart()) {
                Random random = new Random();
                int target = random.nextInt(100);
                ChannelReporter.appStartLogged = target >= Constants.ACTIVATE_REPORT_PROPORTION;
            }
        }
        //广告渠道配置
        Constants.CONFIG_AD_IDS = data.channel_ad;
        //角色信息上报
        isRoleReport = data.is_role_report == 1;
        //客户端广告上报
        isClientAdReport = data.is_client_ad_report == 1;
        //断网上报
        isNoNetwork = data.is_no_network == 1;
        //崩溃日志上报
        isCrashLog = data.is_crash_log == 1;
        //更新方式
        AppUpdater.skipDownload = data.update_type == 0;
        //socket控制台日志开关
        LogTool.isDebug = data.is_socket_log == 1;
        //初始化悬浮球
        FloatBallHelper.get().init();
        //开启事件上报
        SdkRequests.startEventReport(data);
        // Unlike the other switches, the docking view is shown when the value is 0, and it is
        // shown again on each apply.
        if (data.is_docking == 0) {
            new DockingView(AwSDK.mActivity).show();
        }
    }
}
