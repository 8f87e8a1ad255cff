package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun one-key login SDK's PnsReporter: switches the SDK's log output.
 */
public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
