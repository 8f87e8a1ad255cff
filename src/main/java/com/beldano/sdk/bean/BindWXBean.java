/*
 * Adds to the base HTTP result a data object that holds the bound WeChat account info as one
 * string.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 绑定微信结果
 */
public class BindWXBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String weixin_info;
    }
}
