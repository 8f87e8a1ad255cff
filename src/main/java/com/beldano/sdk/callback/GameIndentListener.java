package com.beldano.sdk.callback;

/**
 * 订单状态查询结果：0 未查询/失败，1 已支付，2 未支付
 */
public interface GameIndentListener {
    void onResult(int status);
}
