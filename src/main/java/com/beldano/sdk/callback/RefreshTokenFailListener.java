/*
 * Callback with no arguments for a failed token refresh; a successful refresh is not reported
 * here.
 */
package com.beldano.sdk.callback;

/**
 * 刷新Token失败回调
 */
public interface RefreshTokenFailListener {
    void onFail();
}
