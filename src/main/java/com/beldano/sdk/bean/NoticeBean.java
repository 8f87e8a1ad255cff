/*
 * Response carrying a list of announcements, each with a type, text and image fields, a jump
 * target and a display-frequency code, plus the client-side isShow flag.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.base.BaseHttpResult;

/**
 * 公告列表
 */
public class NoticeBean extends BaseHttpResult {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String type; //IMAGE/ACT/TEXT/CLOSESERVER
        public String title;
        public String content;
        public String button_text;
        public String pic;
        public String jump_menu;
        public String jump_link;
        public String freq; //ONCE_PER_DAY/EVERY_TIME
        public boolean isShow; //本地：是否已展示
    }
}
