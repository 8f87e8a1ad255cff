/*
 * Response body for PC recharge options: data holds coupon availability and the platform coin
 * settings, including charge tiers, balance, the coin rate and a notify URL.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.base.BaseHttpResult;

public class PcRechargeGearsBean extends BaseHttpResult{
    public DataBean data;

    public static class DataBean implements Serializable {
        public Coupon coupon;
        public PlatformBean platform;

        public static class Coupon implements Serializable {
            public int is_coupon; //是否使用代金券
            public int num; //代金券可用份数
        }

        public static class  PlatformBean implements Serializable {
            /**
             * Tiers are strings, not numbers, so any arithmetic needs parsing first.
             */
            public List<String> charge_item;  //金币充值档位: [100,200,300 ]
            public int balance; //金币数量
            public int is_platform_coin; //是否启用平台币
            public int is_pay_platform_coin;
            public String notify_url; //充值回调地址
            public int rate; //金币人民币比例
        }
    }
}
