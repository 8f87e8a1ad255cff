/*
 * Keeps the chosen pay type and its PayData together, so one object can be held and passed on
 * until the payment resumes.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 实名认证后需要继续的支付
 */
public class PayHandData implements Serializable {
    public String payType;
    public PayData payData;

    public PayHandData(String payType, PayData payData) {
        this.payType = payType;
        this.payData = payData;
    }
}
