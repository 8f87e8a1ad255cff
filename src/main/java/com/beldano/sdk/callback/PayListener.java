/*
 * Every outcome carries the game's order id; success and failure also pass the SDK order id and
 * the pay type.
 */
package com.beldano.sdk.callback;

/**
 * 支付结果回调
 */
public interface PayListener {
    void onSuccess(String cpOrderId, String sdkOrderId, String payType);

    void onFail(String cpOrderId, String sdkOrderId, String payType, String msg);

    void onCancel(String cpOrderId);
}
