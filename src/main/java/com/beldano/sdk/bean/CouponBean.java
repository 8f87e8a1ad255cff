/*
 * Response holding a list of coupons. Amounts and thresholds arrive as strings, and isSelect is
 * kept beside the server data as client state.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.base.BaseHttpResult;

/**
 * 代金券列表
 */
public class CouponBean extends BaseHttpResult {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String id;
        public String cdkey;
        public String reduce; //减免金额
        public String full; //满多少可用
        public String expire;
        public String type; //PLATFORM 平台券，其他为限定券
        public int isSelect; //本地选中状态 0/1
    }
}
