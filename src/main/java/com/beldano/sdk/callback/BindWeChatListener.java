/*
 * Single success callback; there is no method for reporting a failure.
 */
package com.beldano.sdk.callback;

/**
 * 绑定微信成功回调，返回服务端的 weixin_info
 */
public interface BindWeChatListener {
    void bindSuccess(String weixinInfo);
}
