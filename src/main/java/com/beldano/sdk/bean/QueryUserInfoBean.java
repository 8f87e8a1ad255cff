/*
 * User-info response. Here is_cert is an int while LoginResultBean holds is_cert as a string, so
 * the two need conversion before they can be compared.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 用户信息（my/info）
 */
public class QueryUserInfoBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_cert; //1 已实名
        public int is_bind_mobile;
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
