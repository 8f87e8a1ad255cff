/*
 * Socket report payload whose token and openid are read through MMKVUtils when the object is
 * built. openid is the stored user's account, or "" when no user info is stored.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.MMKVUtils;

import java.io.Serializable;

public class SocketReportData implements Serializable {
    public String app_id =Constants.APP_ID;
    public String openid ="";
    public String token = MMKVUtils.getToken();
    public String data = "";

    public SocketReportData() {
        initOpenId();
    }

    public SocketReportData(String data) {
        this.data = data;
        initOpenId();
    }

    public void initOpenId() {
        LoginResultBean.DataBean infoBean = MMKVUtils.getUserInfo();
        if (infoBean != null) {
            this.openid = infoBean.account;
        }
    }
}
