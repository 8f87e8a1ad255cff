/*
 * Two outcomes of the exit prompt: the exit is confirmed or it is cancelled.
 */
package com.beldano.sdk.callback;

/**
 * 退出游戏回调
 */
public interface ExitListener {
    void onSuccess();

    void onCancel();
}
