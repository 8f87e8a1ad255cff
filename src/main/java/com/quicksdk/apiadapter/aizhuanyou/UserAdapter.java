/*
 * Carries out QuickSDK's user operations on the channel SDK: login, logout, role-data reports, and
 * keeping the current UserInfo. login starts the channel login only while isLogoutState is true.
 * The result comes back through SdkAdapter's login listener, which calls loginSuccessed; that
 * builds a UserInfo and passes it to Connect.login with QuickSDK's login notifier. logoutSuccessed
 * resets the flag and clears the user, so the next login call starts the channel login again.
 * setGameRoleInfo stores the role in CheckGameRoleInfo and reports it to the channel.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import android.app.Activity;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.GameReportData;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter implements IUserAdapter {
    /**
     * Null until a login or account-switch success and again after logout, so getUserInfo returns
     * null when no one is logged in.
     */
    private UserInfo userInfo = null;
    private String TAG = ActivityAdapter.tag;
    /**
     * Starts true so the first login calls startLogin. If startLogin throws, the flag stays true
     * because the line that clears it is skipped, so a later login retries.
     */
    private boolean isLogoutState = true;

    /**
     * Set by each login call and used by the next setGameRoleInfo to mark that report as entering
     * the server.
     */
    private boolean isEnterGame = false;

    @Override
    public void login(final Activity activity) {
        Log.d(TAG, "login");
        // Set even when startLogin is skipped below.
        isEnterGame = true;
        try {
            if (isLogoutState) {
                AwSDK.getInstance().startLogin(); //登陆方法
                isLogoutState = false;
            } else {
                // A repeat call only logs; no notifier is told anything.
                Log.d(TAG, "startLogin 方法仅限调用一次，无需多次调用。如需要重新登录请调方法 SDKLogout");
            }
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGIN);
            loginFailed(e); //登陆失败
        }

    }

    @Override
    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        try {
            // Only failures are reported here; success reaches logoutSuccessed through
            // SdkAdapter's onLogout listener.
            AwSDK.getInstance().logout();
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGOUT);
            logoutFailed(e); //注销失败
        }

    }

    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
        Log.d(TAG, "setGameRoleInfo");

        // Saved first so the CheckGameRoleInfo getters below read this role.
        CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);//保存玩家信息

        //角色数据上报
        GameReportData gameReportData = new GameReportData();
        // Level and create time must be numeric strings; otherwise parse throws, which this method
        // does not catch.
        gameReportData.level = Integer.parseInt(CheckGameRoleInfo.getGameRoleLevel());
        gameReportData.nickName = CheckGameRoleInfo.getGameRoleName();
        gameReportData.regTime = Long.parseLong(gameRoleInfo.getRoleCreateTime());
        // Current time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        gameReportData.time = System.currentTimeMillis() / 1000;
        gameReportData.serverId = CheckGameRoleInfo.getServerID();
        gameReportData.roleId = CheckGameRoleInfo.getGameRoleID();
        String type = "levelup";
        // Example: login, then a call with isCreate false sends "entersvr" and clears the flag,
        // and the next call sends "levelup"; isCreate true always sends "entersvr".
        if (isCreate || isEnterGame) {
            type = "entersvr";
            isEnterGame = false;
        }
        //ext拓展字段
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_name", CheckGameRoleInfo.getServerName());
            jsonObject.put("power", gameRoleInfo.getGameRolePower());
            // Stage is always sent as "0".
            jsonObject.put("stage", "0");
            Log.d(TAG, "setGameRoleInfo: json " + jsonObject.toString());
            gameReportData.ext = jsonObject.toString();
        } catch (JSONException e) {
            // On a JSON error ext is not set, but the report is still sent.
            e.printStackTrace();
        }

        gameReportData.reportType = type;
        Log.d(TAG, "gameReport: type " + type);
        Log.d(TAG, "gameReport: level " + gameReportData.level);

        // Sent on every call, whatever the type.
        AwSDK.getInstance().gameReport(gameReportData);

    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return userInfo;
    }


    /**
     * 登录成功
     */
    public void loginSuccessed(Activity activity, String uid, String userName, String token) {
        Log.d(TAG, "login successed");
        // A fresh UserInfo is built on each success; the user name from SdkAdapter is empty.
        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(userName);
        userInfo.setToken(token);

        // The game learns the login result from Connect.login through the login notifier, not from
        // this method.
        Connect.getInstance().login(activity, userInfo,
                QuickSDK.getInstance().getLoginNotifier());
    }


    /**
     * 登陆失败
     */
    public void loginFailed(Throwable e) {
        Log.e(TAG, "login failed");
        SdkAdapter.printThrowableInfo(e);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance()
                    .getLoginNotifier()
                    .onFailed(e.getMessage(), ""); // 根据需求填写具体的错误码和错误信息
        }
    }

    public void loginFailed(String str) {
        Log.e(TAG, "login failed content：" + str);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onFailed(str == null ? "" : str, "");
        }
    }

    /**
     * 登陆取消
     */
    public void loginCanceled() {
        Log.d(TAG, "login canceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        }

    }

    /**
     * 切换成功
     */
    public void switchAccountSuccessed(Activity activity, String uid,
                                       String userName, String token) {
        Log.d(TAG, "switchAccount successed");

        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(userName);
        userInfo.setToken(token);

        // Same as loginSuccessed, but the result goes to the switch-account notifier.
        Connect.getInstance().login(activity, userInfo,
                QuickSDK.getInstance().getSwitchAccountNotifier());
    }

    /**
     * 切换失败
     */
    public void switchAccountFailed(String str) {
        Log.e(TAG, "switchAccount failed content：" + str);
        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
            QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(str == null ? "" : str, "");
        }
    }

    /**
     * 切换取消
     */
    public void switchAccountCanceled() {
        Log.d(TAG, "switchAccount canceled");
        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
            QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
        }
    }

    /**
     * 注销成功
     */
    public void logoutSuccessed() {
        Log.d(TAG, "logout successed");
        //登出后，需要将标记位置为未登陆状态
        isLogoutState = true;
        // Clearing the user makes getUserInfo return null until the next login.
        userInfo = null;
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }

    /**
     * 注销失败
     */
    public void logoutFailed(Throwable e) {
        Log.e(TAG, "logout failed");
        SdkAdapter.printThrowableInfo(e);
        // The logout notifier gets the exception message and an empty error code.
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance()
                    .getLogoutNotifier()
                    .onFailed(e.getMessage(), ""); // 根据需求填写具体的错误码和错误信息
        }
    }

    public void logoutFailed(String str) {
        Log.e(TAG, "logout failed content：" + str);
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onFailed(str == null ? "" : str, "");
        }
    }


    /**
     * Holder class creates the single UserAdapter on first getInstance call.
     */
    private static class AdapterHolder {
        private static UserAdapter adapter = new UserAdapter();
    }

    public static UserAdapter getInstance() {
        return AdapterHolder.adapter;
    }
}
