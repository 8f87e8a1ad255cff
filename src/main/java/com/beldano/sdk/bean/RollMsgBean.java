/*
 * Broadcast response where data wraps a list; each entry names an account, an amount kept as a
 * string and a type that sets exchanges apart from other entries.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.base.BaseHttpResult;

/**
 * 滚动播报消息
 */
public class RollMsgBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public List<ListBean> list;

        public static class ListBean implements Serializable {
            public String account;
            public String amount;
            public String type; //EXCHANGE 兑换，其他为领取
        }
    }
}
