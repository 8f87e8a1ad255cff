/*
 * Success-only callback that passes the user's game data on as a JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 获取用户游戏数据的回调
 */
public interface GameUserDataCallback {
    void onSuccessResult(String json);
}
