/*
 * Response that wraps a single string, the WeChat app id, in its data object.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 微信 AppId
 */
public class WXConfigBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String weixin_appid;
    }
}
