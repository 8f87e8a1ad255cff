package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Stand-in for the Douyin open SDK's DouYinOpenApi: the app's handle on Douyin (see
 * DouYinOpenApiFactory).
 */
public interface DouYinOpenApi {
    boolean share(Share.Request request);

    /** Douyin 回应的入口 Activity 收到的 intent 交给这里，回应转给 handler.onResp */
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
