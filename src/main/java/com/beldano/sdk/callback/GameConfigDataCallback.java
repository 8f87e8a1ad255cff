/*
 * Success-only callback that passes the game configuration on as an unparsed JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 获取游戏配置数据的回调
 */
public interface GameConfigDataCallback {
    void onSuccessResult(String json);
}
