/*
 * Response of login, registration and token refresh. Its DataBean is the user record the SDK
 * keeps, with credentials, login type, real-name and age status, play-time counters in seconds and
 * phone binding state. Flag types vary: is_cert is a string here while is_adult is an int.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 登录/注册/刷新Token 接口返回的用户数据，DataBean 同时作为本地账号列表保存
 */
public class LoginResultBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String token;
        public String account;
        public String show_account; //显示的账号（别名）
        public String pwd;
        public String new_user_pwd;
        public String type; //登录方式：LOGIN_USER/LOGIN_PHONE/LOGIN_VISITOR/LOGIN_WEIXIN...
        public String is_cert; //"1" 已实名
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time; //剩余游戏时长（秒）
        public int online_time; //已在线时长（秒）
        public String msg;
        public int new_user; //1 新注册
        public int is_bind_mobile;
        public String mobile;
        public long new_game_user_regtime; //注册时间（秒）
    }
}
