/*
 * One method for each side of a session: the user record on login and an integer code on logout.
 */
package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 登录回调：登录成功返回用户数据，注销时返回注销类型（Constants.LogoutType）
 */
public interface LoginListener {
    void onLoginSuccess(LoginResultBean.DataBean data);

    void onLogout(int code);
}
