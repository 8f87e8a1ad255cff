/*
 * Sends app-start, login, register and purchase events to one ad-attribution channel (ByteDance
 * AppLog, Tencent GDT or Baidu action), chosen by manifest metadata. loadChannelConfig must run
 * first to fill the static channel fields. The init methods run next, and only the one whose name
 * matches channelType starts its library and sets initialized. The report and lifecycle methods
 * that check enabled, initialized and a non-empty channelType return early without them, but the
 * Baidu permission report needs only enabled and the type. reportLogin derives the shared
 * reportRegisterAllowed and reportPayAllowed flags from the stored account, and these later gate
 * reportRegister and reportPay.
 */
package sdk.channel;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.XXPermissionUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import app.coin.CoinState;

public class ChannelReporter {
    public static String channelId;
    public static String channelType;
    public static String channelAppId;
    public static String userActionSetId;
    public static volatile boolean enabled = true;
    public static volatile boolean initialized;
    public static volatile boolean appStartLogged;

    /**
     * Starts false, so reportRegister sends nothing until reportLogin has seen a stored account
     * and computed this.
     */
    public static volatile boolean reportRegisterAllowed = false;
    /**
     * This class changes it only in reportLogin, and only to false; nothing here sets it back to
     * true.
     */
    public static volatile boolean reportPayAllowed = true;

    public static void loadChannelConfig() {
        LogTool.e("");
        channelId = Kits.Package.getAppMetaData("AW_CHANNEL_ID");
        channelType = Kits.Package.getAppMetaData("AW_SDK_CHANNEL_TYPE");
        // A metadata value of "0" means no channel; it is turned into an empty string so the later
        // empty checks treat the channel as unset. The same rule applies to the app id below.
        if (channelType.equals("0")) {
            channelType = "";
        }
        channelAppId = Kits.Package.getAppMetaData("AW_CHANNEL_APP_ID");
        if (channelAppId.equals("0")) {
            channelAppId = "";
        }
        userActionSetId = Kits.Package.getAppMetaData("AW_USER_ACTION_SET_ID");
    }

    public static void initToutiao() {
        if (!enabled) return;
        // Each init method checks the type itself, so callers can invoke all three and only the
        // matching one sets initialized.
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("toutiao")) return;
        Log.d(LogTool.TAG_PUBLIC, "头条渠道 --> appId:" + channelAppId + "，渠道标识id:" + channelId);
        final InitConfig config = new InitConfig(channelAppId, channelId);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(AwSDK.mApplication, config);
        initialized = true;
    }

    public static void initTencent() {
        if (!enabled) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("tencent")) return;
        Log.d(LogTool.TAG_PUBLIC, "腾讯广点通 --> 渠道appId:" + channelAppId + "，渠道标识id:" + channelId + "，行为数据源id:" + userActionSetId);
        GDTAction.init(AwSDK.mApplication, userActionSetId, channelAppId, channelId);
        initialized = true;
    }

    /**
     * 百度渠道初始化
     */
    public static void initBaidu() {
        if (!enabled) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("baidu")) return;
        // Both values are required; channelAppId is parsed as a long below, which throws if it
        // isn't numeric.
        if (Kits.Empty.check(channelAppId) || Kits.Empty.check(userActionSetId)) return;
        Log.d(LogTool.TAG_PUBLIC, "百度营销 --> 渠道appId:" + channelAppId + "，渠道标识id:" + channelId + "，密钥:***");
        BaiduAction.setPrintLog(true);
        BaiduAction.init(AwSDK.mApplication, Long.parseLong(channelAppId), userActionSetId);
        BaiduAction.setActivateInterval(AwSDK.mApplication, 7);
        BaiduAction.setPrivacyStatus(1);
        initialized = true;
    }

    // 百度用
    public static void reportPhonePermissionResult() {
        if (!enabled) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("baidu")) return;

        // Forwards the current grant state of READ_PHONE_STATE to the Baidu library; unlike the
        // other reports this doesn't require initialized.
        boolean phonePermissionGranted = XXPermissionUtils.isPermissionGranted(AwSDK.mApplication, Manifest.permission.READ_PHONE_STATE);

        BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{phonePermissionGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    public static void reportAppStart() {
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        Log.d(LogTool.TAG_PUBLIC, "启动激活渠道类型：" + channelType + "，渠道appId:" + channelAppId + "，渠道标识id:" + channelId);

        // Only the Tencent channel gets an explicit start event from this method; ByteDance and
        // Baidu get none here.
        if ("tencent".equals(channelType)) {
            logGdtAppStart();
        }
    }

    public static void logGdtAppStart() {
        // This does nothing unless appStartLogged is set; SdkConfigLoader sets it from the
        // activation sampling.
        if (!appStartLogged) return;
        GDTAction.logAction("START_APP");
    }

    /**
     * 上报登录成功
     */
    public static void reportLogin(String loginType) {
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
            String showAccount = userInfo.account;
            // Takes the last two characters of the account as a number from 0 to 99; an account
            // shorter than two characters, or one not ending in two digits, makes substring or
            // parseInt throw.
            String lastTwoDigits = showAccount.substring(showAccount.length() - 2);
            int digits = Integer.parseInt(lastTwoDigits);
            // 判断注册是否能上报
            reportRegisterAllowed = Constants.REG_REPORT_PROPORTION == 0 || digits >= Constants.REG_REPORT_PROPORTION;
            // 判断付费是否能上报
            if (Constants.PAY_REPORT_PROPORTION != 0 && digits < Constants.PAY_REPORT_PROPORTION) {
                long new_game_user_regtime = userInfo.new_game_user_regtime;
                long current_time = System.currentTimeMillis() / 1000;
                long days_diff = (current_time - new_game_user_regtime) / 86400;
                if (days_diff > Constants.SINCE_RETURN_PERIOD) {
                    reportPayAllowed = false;
                }
            }
        }

        Log.d(LogTool.TAG_PUBLIC, "登录成功上报渠道 awSdkChannelType:" + channelType + "，loginType：" + loginType);
        // Baidu has no login event here; only the register and pay paths send to it.
        switch (channelType) {
            case "toutiao":
                GameReportHelper.onEventLogin(loginType, true);
                break;
            case "tencent":
                ActionUtils.onLogin(loginType, true);
                if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
                    GDTAction.setUserUniqueId(userInfo.account);
                }
                break;
        }
    }

    /**
     * 上报注册成功
     */
    public static void reportRegister(String registerType) {
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        if (!reportRegisterAllowed) return;

        Log.d(LogTool.TAG_PUBLIC, "注册成功上报渠道 awSdkChannelType:" + channelType + "，registerType：" + registerType);
        switch (channelType) {
            case "toutiao":
                GameReportHelper.onEventRegister(registerType, true);
                break;
            case "tencent":
                ActionUtils.onRegister(registerType, true);
                LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
                    GDTAction.setUserUniqueId(userInfo.account);
                }
                break;
            case "baidu":
                BaiduAction.logAction("REGISTER");
                break;
        }
    }

    public static void reportPay(PayData payData) {
        // Runs before every guard, so the coin state is updated even when nothing is reported.
        CoinState.setCoin(payData.isCoin());
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        // A saved pay indent must exist, and it is cleared below before sending, so a repeated
        // call for the same purchase stops here and reports only once.
        if (MMKVUtils.getPayIndent() == null) return;
        if (!reportPayAllowed) return;

        String payType = payData.getPayType();
        Log.d(LogTool.TAG_PUBLIC, "支付成功上报渠道 awSdkChannelType:" + channelType + "，payType：" + payType);
        MMKVUtils.savePayIndent(null);

        String amountReport = payData.amount;
        // Tencent and Baidu take the amount in cents, so "6.00" becomes 6.0 × 100 = "600.0", which
        // parseWholeAmount turns into 600; ByteDance keeps the original units, so "6.00" gives 6.
        if (channelType.equals("tencent") || channelType.equals("baidu"))
            amountReport = BigDecimal.valueOf(Double.parseDouble(amountReport)).multiply(new BigDecimal(100)).toString();
        int amount = parseWholeAmount(amountReport);
        // 金额不足100时再放大100倍，并记录上报异常事件
        if ((channelType.equals("tencent") || channelType.equals("baidu")) && amount < 100) {
            amount = amount * 100;
            EventData.EventsBean eventData = new EventData.EventsBean();
            eventData.event = "app_channel_amount_report_failed";
            eventData.properties.put("data", FastJsonUtils.toJson(payData));
            MMKVUtils.saveEventData(eventData);
        }
        // ByteDance gets a fixed currency symbol, while Tencent gets payData.amount_unit and Baidu
        // gets only the amount.
        switch (channelType) {
            case "toutiao":
                GameReportHelper.onEventPurchase(payData.goodsType, payData.goodsName,
                        payData.goodsId, payData.goodsNum, payType, "¥",
                        true, amount);
                break;
            case "tencent":
                ActionUtils.onPurchase(payData.goodsType, payData.goodsName, payData.goodsId, payData.goodsNum,
                        payType, payData.amount_unit, amount, true);
                break;
            case "baidu":
                try {
                    JSONObject param = new JSONObject();
                    //单笔支付金额，单位为分；type为int
                    param.put("purchase_money", amount);
                    BaiduAction.logAction("PURCHASE", param);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Keeps only the part before the first dot, so "12.9" gives 12; an empty string, or a part
     * that fails the digits check, gives 0.
     */
    public static int parseWholeAmount(String amountReport) {
        int amount = 0;
        if (!Kits.Empty.check(amountReport)) {
            String part = amountReport.split("\\.")[0];
            if (Kits.Empty.isDigitsOnly(part)) {
                amount = Integer.parseInt(part);
            }
        }
        return amount;
    }

    public static void onActivityResume(Activity activity) {
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        switch (channelType) {
            case "toutiao":
                AppLog.onResume(activity);
                break;
            // On Tencent every resume sends another START_APP, still only when appStartLogged is
            // set.
            case "tencent":
                logGdtAppStart();
                break;
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!enabled) return;
        if (!initialized) return;
        if (Kits.Empty.check(channelType)) return;
        // Only ByteDance receives pause events; there is no Tencent or Baidu counterpart.
        if ("toutiao".equals(channelType)) {
            AppLog.onPause(activity);
        }
    }
}
