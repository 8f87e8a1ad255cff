package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/**
 * Stand-in for the Douyin open SDK's BaseResp: Douyin's answer, handed to the app's entry
 * Activity in intent extras and back to IApiEventHandler.onResp through handleIntent.
 */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("dy_resp_type", getType());
        bundle.putInt("dy_error_code", errorCode);
        bundle.putString("dy_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("dy_error_code");
        errorMsg = bundle.getString("dy_error_msg");
    }
}
