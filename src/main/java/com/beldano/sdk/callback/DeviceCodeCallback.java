/*
 * Reports two IMEI strings and the OAID through separate methods.
 */
package com.beldano.sdk.callback;

/**
 * 设备码回调：IMEI、OAID
 */
public interface DeviceCodeCallback {
    void onResultIMEI(String imei, String imei2);

    void onResultOAId(String oaid);
}
