/*
 * Connects the AwSDK channel SDK to QuickSDK's adapter interface for start-up, exit and version
 * reporting. init registers a login listener and a pay listener, which pass channel results to
 * UserAdapter and PayAdapter. It then starts the channel init, and the player's privacy answer
 * decides whether QuickSDK hears init success or an exit. Exit goes through the channel's own exit
 * flow. Every result goes to the matching notifier held by QuickSDK, which is null-checked first,
 * and one shared instance is created through a holder class.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import android.app.Activity;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Uses ActivityAdapter's tag, so logs from the adapter classes share one tag.
     */
    private static String tag = ActivityAdapter.tag;
    /**
     * Account of the latest channel login, overwritten on each login success; nothing in this
     * class clears it on logout.
     */
    public String uid;
    /**
     * Never changed in this class, so isShowExitDialog always returns true.
     */
    private boolean channelHasExitDialog = true;

    @Override
    public void init(final Activity activity) {
        Log.d(tag, "init.");
        try {
            // Both listeners are set before AwSDK init is called below; the login listener turns a
            // channel login into a QuickSDK login through UserAdapter.
            AwSDK.getInstance().setLoginListener(new LoginListener() {
                @Override
                public void onLoginSuccess(LoginResultBean.DataBean data) {
                    uid = data.account;
                    // The channel result gives no user name here, so an empty string is passed on;
                    // the token goes with the account into UserAdapter's server login.
                    String userName = "";
                    String token = data.token;

                    UserAdapter.getInstance().loginSuccessed(activity, uid, userName, token);//登陆成功
                    // Called only after the login has been handed to UserAdapter.
                    AwSDK.getInstance().enterGameMain();
                }

                @Override
                public void onLogout(int code) {
                    // The code argument is ignored, so every channel logout counts as a success;
                    // this also lets UserAdapter.login start the channel login again.
                    UserAdapter.getInstance().logoutSuccessed();//注销成功
                }
            });
            // 设置支付 listener
            AwSDK.getInstance().setPayListener(new PayListener() {

                @Override
                public void onSuccess(String cpOrderId, String aizhuanyouOrderId, String payType) {
                    Log.d(tag, "游戏订单号\t" + cpOrderId);
                    Log.d(tag, "爱玩SDK订单号\t" + aizhuanyouOrderId);
                    Log.d(tag, "payType支付类型\t" + payType);

                    // The order ids and pay type are only logged; QuickSDK gets a bare success.
                    PayAdapter.getInstance().paySuccessed(); //支付成功
                }

                @Override
                public void onFail(String cpOrderId, String aizhuanyouOrderId, String payType, String msg) {
                    Log.d(tag, "游戏订单号\t" + cpOrderId);
                    Log.d(tag, "爱玩SDK订单号\t" + aizhuanyouOrderId);
                    Log.d(tag, "payType支付类型\t" + payType);
                    // The channel's message becomes the failure text passed to PayAdapter.
                    PayAdapter.getInstance().payFailed(msg);
                }

                @Override
                public void onCancel(String cpOrderId) {
                    Log.d(tag, "游戏订单号\t" + cpOrderId);
                    PayAdapter.getInstance().payCanceled();
                }
            });

            // 用户同意隐私协议后才视为初始化成功，拒绝则退出
            AwSDK.getInstance().init(activity, new AwPrivacyListener() {

                @Override
                public void onAgree() {
                    // Init succeeds only on privacy consent, not when AwSDK init returns.
                    initSuccessed();//初始化成功
                }

                @Override
                public void onReject() {
                    // A rejection goes to the exit notifier, not the init notifier.
                    exitSuccessed();//退出游戏
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while the listeners are set or init is started land here;
            // callbacks that run later are outside this try.
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);//初始化失败
        }

    }

    @Override
    public void checkUpdate(Activity activity) {

    }

    @Override
    public void exit(final Activity activity) {
        Log.d(tag, "exit");
        try {
            // Exit success comes only from the channel callback; onCancel just logs, so the game
            // gets no exit result for a cancel.
            AwSDK.getInstance().exit(activity, new ExitListener() {
                @Override
                public void onSuccess() {
                    exitSuccessed();//退出游戏
                }

                @Override
                public void onCancel() {
                    Log.d(tag, "取消退出，不需要做处理");
                }
            });

        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            exitFailed(e); //退出失败
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return channelHasExitDialog;
    }

    @Override
    public String getSdkSubVersion() {
        // Fixed adapter sub-version, separate from the channel SDK version below.
        return "1";
    }

    @Override
    public String getChannelSdkVersion() {
        return Constants.SDKVersionName.VERSION_NAME;
    }


    /**
     * 初始化成功
     */
    public void initSuccessed() {
        Log.d(tag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    /**
     * 初始化失败
     */
    public void initFailed(Throwable e) {
        // The stack trace is logged first; the error code sent to the notifier is always an empty
        // string.
        Log.e(tag, "init failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance()
                    .getInitNotifier()
                    .onFailed(e.getMessage(), ""); //根据需求填写具体的错误码和错误信息
        }
    }

    public void initFailed(String str) {
        Log.e(tag, "init failed:" + str);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // A null message is sent as "".
            QuickSDK.getInstance().getInitNotifier().onFailed(str == null ? "" : str, "");
        }
    }


    /**
     * 退出成功
     */
    public void exitSuccessed() {
        Log.d(tag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }

    }

    /**
     * 退出失败
     */
    public void exitFailed(Throwable e) {
        Log.e(tag, "exit failed");
        // Same pattern as initFailed: trace logged, empty error code.
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance()
                    .getExitNotifier()
                    .onFailed(e.getMessage(), ""); // 根据需求填写具体的错误码和错误信息
        }
    }

    public void exitFailed(String str) {
        Log.e(tag, "exit failed :" + str);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(str == null ? "" : str, "");
        }
    }

    /**
     * Writes the whole stack trace into one string so it logs as a single Log.e entry between
     * markers; UserAdapter also uses it.
     */
    public static void printThrowableInfo(Throwable ex) {
        Log.e(tag, "====printThrowableInfo begin====");
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Log.e(tag, writer.toString());
        Log.e(tag, "====printThrowableInfo end====");
    }

    /**
     * The holder class is initialized on first getInstance call, which creates the single
     * instance.
     */
    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }

    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

}
