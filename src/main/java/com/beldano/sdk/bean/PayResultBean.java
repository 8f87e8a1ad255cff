/*
 * Order-creation response: data carries the SDK order number, the fields a WeChat pay request
 * needs (app id, partner, prepay id, package, nonce, timestamp, sign) and, for Alipay, the order
 * string.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 下单结果：SDK订单号，微信支付时带微信支付参数
 */
public class PayResultBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String ORDER_NO;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String package_str;
        public String noncestr;
        public String timestamp;
        public String sign;
        public String order_str; // 支付宝支付的订单串（PayTask.payV2）
    }
}
