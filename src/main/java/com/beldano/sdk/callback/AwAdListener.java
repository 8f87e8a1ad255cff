/*
 * Reports each stage of a rewarded ad in turn, with a message string on every failure callback.
 */
package com.beldano.sdk.callback;

/**
 * 激励广告回调
 */
public interface AwAdListener {
    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onVideoError(String msg);

    void onVideoClosed();

    void onRewardVerify();
}
