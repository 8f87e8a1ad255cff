/*
 * Success-only callback that hands back the server result as a JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 兑换游戏道具的回调
 */
public interface ExchangeGamePropCallback {
    void onSuccessResult(String json);
}
