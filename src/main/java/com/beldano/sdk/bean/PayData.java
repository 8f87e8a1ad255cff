/*
 * Payment request and state. The public fields carry the order as handed in, with empty strings as
 * defaults. The private fields, reached through plain getters and setters, hold payment state such
 * as the SDK order number, the actual pay type, a query count, and the own-pay and coin flags.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class PayData implements Serializable {
    /**  支付参数 */
    public String goodsType = "";   // 商品类型： 必填
    /**
     * Amounts are strings with two decimals, e.g. "6.00". amountDouble below is a separate numeric
     * field and is not derived from amount here, so whoever sets them must keep both consistent.
     */
    public String amount = "";           //商品金额  保留2位小数
    public String original_amount = "";  // 原始价格  保留2位小数 格式如上 必填
    /**
     * The only int among the order fields; it is 0 when not set.
     */
    public int goodsNum;       //商品数量
    public String goodsName = "";      // 商品名称 必填
    public String goodsId = "";        //商品ID 必填
    public String orderNum = "";       //订单号  联运传过来的订单号 必填

    public String amount_unit = ""; //金币=1金币  元=1元
    public String ext = ""; //支付透传参数
    public String notify_url = ""; //充值回调地址
    public String site_uid = ""; //网游id
    public String extras_params = ""; //应用透传参数

    private Coupon coupon; //使用代金券
    private double amountDouble;  //currency
    private boolean isH5;  //true  平台自有支付  false 对接渠道
    private boolean isCoin;  //true 金币支付 false 其他支付
    private int queryNum; //支付完成之后调服务器接口的次数
    private String sdkOrderNum = ""; //sdk的订单号
    private String payType = ""; //真实的支付方式类型

    public double getAmountDouble() {
        return amountDouble;
    }

    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean h5) {
        isH5 = h5;
    }

    public boolean isCoin() {
        return isCoin;
    }

    public void setCoin(boolean coin) {
        isCoin = coin;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }
    /**
     * couponCdkey is a separate string from coupon.cdkey; setting one does not change the other.
     */
    private String couponCdkey = ""; //选择的代金券

    public String getCouponCdkey() {
        return couponCdkey;
    }

    public void setCouponCdkey(String couponCdkey) {
        this.couponCdkey = couponCdkey;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public static class Coupon implements Serializable{
        public String cdkey;

    }

}
