package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's IWXAPI: the app's handle on WeChat (see WeChatAppStandIn).
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** 微信回应的入口 Activity 收到的 intent 交给这里，回应转给 handler.onResp */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
