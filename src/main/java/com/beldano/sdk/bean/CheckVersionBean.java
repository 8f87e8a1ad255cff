/*
 * Version-check response: a data object with the download URL, version name, update text and the
 * integer codes described inline.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 版本检查
 */
public class CheckVersionBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String update_url;
        public int update_type; //1 提示更新，2 强制更新
        public String version_name;
        public int notice_mode; //提示间隔（天）
        public String update_info;
    }
}
