/*
 * Response of the real-name check: the base HTTP result plus a nested data object with the user's
 * age-related status and remaining play time.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 实名认证结果
 */
public class AuthNameBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
