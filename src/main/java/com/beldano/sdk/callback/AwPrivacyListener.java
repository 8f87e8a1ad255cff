/*
 * Callback with two outcomes, one method for each choice the user makes on the privacy dialog.
 */
package com.beldano.sdk.callback;

/**
 * 隐私协议结果：同意即初始化完成，拒绝则退出
 */
public interface AwPrivacyListener {
    void onAgree();

    void onReject();
}
