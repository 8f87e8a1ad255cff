/*
 * Delivers SDK events back to the game: each static method posts a task to MainLooper that, when
 * it runs, reads the matching public static listener on AwSDK and calls it. Because the field is
 * read inside the task, the listener registered at run time is the one used. A null listener drops
 * the event, and only notifyUserInfo logs that case. Values from Constants, as in notifyIMEI and
 * notifyOAId, are likewise read when the task runs, not when the method is called.
 */
package com.beldano.sdk;

import android.util.Log;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

public class AwSDKNotifier {


    /**
     * 通知游戏隐私政策
     *
     * @param isAgree
     */
    public static void notifyAwPrivacy(boolean isAgree) {
        // Logged on the caller's thread before posting, so this line appears even when no privacy
        // listener is set.
        LogTool.e("" + isAgree);
        MainLooper.getInstance().post(() -> {
            if (AwSDK.awPrivacyListener != null) {
                // A true value calls onAgree and false calls onReject; no other outcome is
                // reported.
                if (isAgree) {
                    AwSDK.awPrivacyListener.onAgree();
                } else {
                    AwSDK.awPrivacyListener.onReject();
                }
            }
        });
    }

    /**
     * 通知游戏登陆成功的回调/如果resultBean == null,就注销游戏
     *
     * @param resultBean
     * @param logoutType 退出类型
     */
    public static void notifyUserInfo(LoginResultBean.DataBean resultBean, int logoutType) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.mLoginListener != null) {
                // The same callback carries both outcomes: a non-null bean calls onLoginSuccess
                // and logoutType is ignored, while null calls onLogout with logoutType.
                if (resultBean != null) {
                    AwSDK.mLoginListener.onLoginSuccess(resultBean);
                } else {
                    AwSDK.mLoginListener.onLogout(logoutType);
                }
            } else {
                LogTool.e("LoginCallback is null !!!");
            }
        });
    }

    /**
     * 通知游戏IMEI参数
     */
    public static void notifyIMEI() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                // Both IMEI values are read from Constants inside the task, so a value set between
                // posting and running is the one delivered.
                String imei = Constants.IMEI;
                String imei2 = Constants.IMEI2;
                AwSDK.deviceCodeCallback.onResultIMEI(imei, imei2);
                Log.d(LogTool.TAG_PUBLIC, "notifyIMEI：" + imei + "，imei2：" + imei2);
            }
        });
    }

    /**
     * 通知游戏OAId参数
     */
    public static void notifyOAId() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                // Read inside the task like the IMEI values and passed on as is, possibly null.
                String OAId = Constants.OAID;
                AwSDK.deviceCodeCallback.onResultOAId(OAId);
                Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + OAId);
            }
        });
    }

    /**
     * 获取用户的游戏数据信息
     */
    public static void notifyGameUserInfo(String json) {
        MainLooper.getInstance().post(() -> {
            // The json string is passed through unparsed and logged under the public tag after the
            // callback returns.
            if (AwSDK.gameUserDataCallback != null) {
                AwSDK.gameUserDataCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + json);
            }
        });
    }

    /**
     * 获取游戏额外配置信息
     */
    public static void notifyGameConfigInfo(String json) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameConfigDataCallback != null) {
                AwSDK.gameConfigDataCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + json);
            }
        });
    }

    /**
     * 通知游戏实名认证信息
     *
     * @param isAdult   是否成年
     * @param sex       性别
     * @param age       年龄
     * @param birthDate 出生日期
     */
    public static void notifyAuth(int isAdult, int sex, int age, String birthDate) {
        MainLooper.getInstance().post(() -> {
            // The auth values are logged only when a listener is present, then passed on
            // unchanged.
            if (AwSDK.userAuthListener != null) {
                LogTool.e("isAdult：" + isAdult + ",sex:" + sex + ",age:" + age + ",birthDate:" + birthDate);
                AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthDate);
            }
        });
    }

    /**
     * 刷新Token失败
     */
    public static void notifyRefreshTokenFailListener() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.refreshTokenFailListener != null) {
                AwSDK.refreshTokenFailListener.onFail();
            }
        });
    }

    /**
     * 支付成功监听
     *
     * @param cpOrderId  CP订单号
     * @param sdkOrderId SDK订单号
     * @param payType    支付类型
     */
    public static void paySuccessListener(String cpOrderId, String sdkOrderId, String payType) {
        MainLooper.getInstance().post(() -> {
            // Copied once into a local so that the null check and the call use the same reference
            // even if AwSDK.mPayListener is replaced meanwhile.
            PayListener mPayListener = AwSDK.mPayListener;
            if (mPayListener != null) {
                mPayListener.onSuccess(cpOrderId, sdkOrderId, payType);
            }
        });
    }

    /**
     * 支付完成回调
     */
    public static void payFinishListener() {
        MainLooper.getInstance().post(() -> {
            // Same single read into a local as the pay callbacks; no order or result details are
            // passed.
            PayFinishListener finishListener = AwSDK.mPayFinishListener;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        });
    }

    /**
     * 支付失败监听
     *
     * @param cpOrderId  CP订单号
     * @param sdkOrderId SDK订单号
     * @param payType    支付类型
     * @param errMsg     错误说明
     */
    public static void payFailListener(String cpOrderId, String sdkOrderId, String payType, String errMsg) {
        MainLooper.getInstance().post(() -> {
            // Uses the same PayListener as paySuccessListener, so one listener receives both
            // outcomes for an order.
            PayListener mPayListener = AwSDK.mPayListener;
            if (mPayListener != null) {
                mPayListener.onFail(cpOrderId, sdkOrderId, payType, errMsg);
            }
        });
    }

    /**
     * 兑换道具
     */
    public static void notifyExchangeGameProp(String json) {
        MainLooper.getInstance().post(() -> {
            // Delivered through the static exchangeGamePropCallback field; a json string is always
            // treated as success here.
            if (AwSDK.exchangeGamePropCallback != null) {
                AwSDK.exchangeGamePropCallback.onSuccessResult(json);
                Log.d(LogTool.TAG_PUBLIC, "notifyExchangeGameProp：" + json);
            }
        });
    }

    /**
     * 通知游戏下发
     */
    public static void notifyGameIssued(String json) {
        MainLooper.getInstance().post(() -> {
            // Unlike most notifiers, this logs before calling the listener, so the log line
            // appears even if the listener throws.
            if (AwSDK.gameIssuedListener != null) {
                Log.d(LogTool.TAG_PUBLIC, "gameIssued：" + json);
                AwSDK.gameIssuedListener.issued(json);
            }
        });
    }
}
