package com.bytedance.applog;

/**
 * Stand-in for the AppLog (Toutiao attribution) SDK's InitConfig: app id and channel for
 * AppLog.init. The other settings are accepted and not kept.
 */
public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
