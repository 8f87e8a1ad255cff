package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun one-key login SDK's PreLoginResultListener: the answer to
 * accelerateLoginPage (number pre-fetch).
 */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
