package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun one-key login SDK's TokenResultListener: receives TokenRet JSON
 * (environment check, auth page shown, token) from PhoneNumberAuthHelper.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
