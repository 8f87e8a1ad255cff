package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun one-key login SDK's PnsReporter: switches the SDK's log output.
 */
public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
