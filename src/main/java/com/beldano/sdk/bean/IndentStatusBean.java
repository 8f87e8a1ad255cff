/*
 * Order-status response whose data object carries a single integer status code.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 订单状态
 */
public class IndentStatusBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int status; //非0 已支付
    }
}
