package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseReq: a request the app sends to WeChat through
 * IWXAPI.sendReq.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** 请求内容是否完整；不完整时 sendReq 返回 false，不会有回应 */
    public abstract boolean checkArgs();
}
