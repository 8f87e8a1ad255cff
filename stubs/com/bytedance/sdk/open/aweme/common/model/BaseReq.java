package com.bytedance.sdk.open.aweme.common.model;

/**
 * Stand-in for the Douyin open SDK's BaseReq: a request the app sends to Douyin.
 */
public abstract class BaseReq {
    public abstract int getType();

    /** 请求内容是否完整；不完整时不发送 */
    public abstract boolean checkArgs();
}
