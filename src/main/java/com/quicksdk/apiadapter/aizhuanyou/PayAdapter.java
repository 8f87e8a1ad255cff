/*
 * Turns a host OrderInfo into PayData and starts an AwSDK payment, remembering the order id and
 * pass-through parameters. paySuccessed, payFailed and payCanceled later report to the QuickSDK
 * pay notifier using those remembered values, so they always name the order of the most recent pay
 * call. An exception while building or starting the payment goes to ExCollector and is then
 * reported as a failed payment.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import android.app.Activity;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.PayData;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.util.Locale;

/**
 * 把宿主的订单交给 AwSDK 支付，结果（经 SdkAdapter 的 PayListener）回给宿主的支付通知。There is one
 * shared instance.
 */
public class PayAdapter implements IPayAdapter {
    private static String tag = ActivityAdapter.tag;
    // 正在支付的订单
    private String cpOrderID;
    private String extrasParams;

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.d(tag, "pay");
        try {
            // Stored first, so an exception in the later steps still reports this order's id.
            cpOrderID = orderInfo.getCpOrderID();
            extrasParams = orderInfo.getExtrasParams();

            PayData payData = new PayData();
            payData.orderNum = cpOrderID;
            payData.goodsId = orderInfo.getGoodsID();
            payData.goodsName = orderInfo.getGoodsName();
            payData.goodsNum = orderInfo.getCount();
            // Locale.US keeps a dot as the decimal separator; for example 6.0 becomes "6.00" and
            // 0.1 becomes "0.10".
            payData.amount = String.format(Locale.US, "%.2f", orderInfo.getAmount()); //保留2位小数
            payData.original_amount = payData.amount;
            payData.amount_unit = "CNY";
            payData.ext = extrasParams; //透传参数
            // uid is read from SdkAdapter's shared instance at the moment of payment.
            payData.site_uid = SdkAdapter.getInstance().uid;
            AwSDK.getInstance().pay(payData);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e.getMessage());
        }
    }

    /**
     * 支付成功
     */
    public void paySuccessed() {
        Log.d(tag, "pay successed");
        // Each notification is skipped without error if the host has no pay notifier registered.
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onSuccess("", cpOrderID, extrasParams);
        }
    }

    /**
     * 支付失败
     */
    public void payFailed(String msg) {
        Log.e(tag, "pay failed:" + msg);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // A null message is sent as an empty string.
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, msg == null ? "" : msg, "");
        }
    }

    /**
     * 支付取消
     */
    public void payCanceled() {
        Log.d(tag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onCancel(cpOrderID);
        }
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }
}
