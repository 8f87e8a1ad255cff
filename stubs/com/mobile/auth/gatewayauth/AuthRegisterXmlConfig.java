package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

/**
 * Stand-in for the Aliyun one-key login SDK's AuthRegisterXmlConfig: a layout added to the auth
 * page with the delegate that sets it up.
 */
public class AuthRegisterXmlConfig {
    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}
