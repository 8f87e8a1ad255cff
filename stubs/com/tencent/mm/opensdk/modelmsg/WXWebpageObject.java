package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat open SDK's WXWebpageObject: a shared link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl);
    }
}
