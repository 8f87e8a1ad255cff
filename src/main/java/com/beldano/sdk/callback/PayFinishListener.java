/*
 * Signal with no arguments that the payment flow has ended, whatever its result.
 */
package com.beldano.sdk.callback;

/**
 * 支付流程结束回调
 */
public interface PayFinishListener {
    void onFinish();
}
