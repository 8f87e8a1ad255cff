/*
 * Holds a single token string with bean accessors and is Serializable, so it can be passed or
 * stored as a whole.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 广告事件上报，整个对象以 JSON 上报
 */
public class AdReportData implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
