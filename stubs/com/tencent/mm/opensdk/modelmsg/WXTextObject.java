package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat open SDK's WXTextObject: shared text.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
