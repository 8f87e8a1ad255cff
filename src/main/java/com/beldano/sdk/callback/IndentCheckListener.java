/*
 * Called with no arguments once the order amount check passes; there is no failure method.
 */
package com.beldano.sdk.callback;

/**
 * 订单金额校验通过的回调
 */
public interface IndentCheckListener {
    void onSuccess();
}
