/*
 * Adds to the base HTTP result a data object with two integer amounts, the current platform
 * balance and the coin amount needed.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.base.BaseHttpResult;

/**
 * 平台币余额
 */
public class BalanceBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int platform_balance;
        public int need_coin;
    }
}
