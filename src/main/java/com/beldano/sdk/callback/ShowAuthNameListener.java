/*
 * Tells the listener whether the real-name dialog is shown and whether its switch is hidden.
 */
package com.beldano.sdk.callback;

/**
 * 显示实名认证弹窗时的回调
 */
public interface ShowAuthNameListener {
    void showAuthName(boolean isShow, boolean hideSwitch);
}
