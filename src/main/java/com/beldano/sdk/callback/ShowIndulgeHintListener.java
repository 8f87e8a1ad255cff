/*
 * Notice with no arguments that the anti-addiction hint is being shown.
 */
package com.beldano.sdk.callback;

/**
 * 显示防沉迷提示时的回调
 */
public interface ShowIndulgeHintListener {
    void showIndulgeHint();
}
