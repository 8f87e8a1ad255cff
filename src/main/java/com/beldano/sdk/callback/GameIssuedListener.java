/*
 * Receives each message the server issues for the game as a JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 服务端下发给游戏的消息回调
 */
public interface GameIssuedListener {
    void issued(String json);
}
