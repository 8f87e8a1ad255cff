/*
 * Holds one share code; the no-argument constructor leaves share_code null.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 登录时随 ext 参数上报的分享码
 */
public class ShareCodeData implements Serializable {
    public String share_code;

    public ShareCodeData() {
    }

    public ShareCodeData(String shareCode) {
        this.share_code = shareCode;
    }
}
