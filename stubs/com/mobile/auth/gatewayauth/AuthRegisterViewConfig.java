package com.mobile.auth.gatewayauth;

import android.view.View;

/**
 * Stand-in for the Aliyun one-key login SDK's AuthRegisterViewConfig: a view added to the auth
 * page with its click handler.
 */
public class AuthRegisterViewConfig {
    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
