/*
 * Server response whose data holds whether an emulator may log in, the message shown when it may
 * not, and a name_auth_repacket int.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

public class RedWhiteConfigBean extends BaseHttpResult{
    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_allow_simulator; //0允许模拟器登陆，1禁止登录，提示描述见 name_auth_repacket_msg 字段
        public String name_auth_repacket_msg;
        public int name_auth_repacket;
    }
}
