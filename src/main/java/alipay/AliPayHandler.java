/*
 * Runs an Alipay payment for an order and turns the result into an analytics event plus a callback
 * that depends on the kind of purchase. pay hands the order string to PayTask.payV2 on the network
 * executor and posts the result map back to the main looper, where onPayResult runs. Success or
 * failure is saved with MMKVUtils.saveEventData. After that, H5 purchases stop, platform-coin
 * purchases update PayDialog.pendingRechargeCoins and either call coinListener or show a toast,
 * and every other purchase is reported through AwSDKNotifier.
 */
package alipay;

import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.Map;

import app.dialog.PayDialog;

import sdk.channel.ChannelReporter;

/**
 * 支付宝支付，结果处理同 WeChatPay
 */
public class AliPayHandler {
    /**
     * Volatile, so a listener set from any thread is visible to the main-thread read in
     * onPayResult, which calls it only for successful coin purchases.
     */
    public volatile static RechargeCoinListener coinListener;

    public static void pay(PayResultBean.DataBean data, PayData payData) {
        PayTask payTask = new PayTask(AwSDK.mActivity);
        // payV2 会阻塞到支付结束，放到子线程，结果回主线程处理
        AppExecutors.getInstance().networkIO().execute(() -> {
            Map<String, String> result = payTask.payV2(data.order_str, true);
            MainLooper.getInstance().post(() -> onPayResult(result, data, payData));
        });
    }

    private static void onPayResult(Map<String, String> result, PayResultBean.DataBean order, PayData payData) {
        EventData.EventsBean event = new EventData.EventsBean();
        event.properties.put("goods_name", payData.goodsName);
        event.properties.put("goods", payData.goodsId);
        event.properties.put("amount", payData.getAmountDouble());
        event.properties.put("pay_type", "支付宝");
        // 9000 支付成功，其他（6001 用户取消等）为未支付
        if ("9000".equals(result.get("resultStatus"))) {
            event.event = "app_pay_ok";
            MMKVUtils.saveEventData(event);

            payData.setPayType("alipay");
            ChannelReporter.reportPay(payData);
            if (payData.isH5()) {
                FloatBallHelper.get().webViewCoinReLoad();
                return;
            } else if (payData.isCoin()) {
                // Pending coins are ten times the paid amount, so paying 6.5 sets 65.0.
                PayDialog.pendingRechargeCoins = BigDecimalUtil.mul(payData.getAmountDouble(), 10.0);
                if (coinListener != null) {
                    coinListener.onSuccess();
                }
                return;
            }
            // Reached only by purchases that are neither H5 nor coin; both the SDK order number
            // and the server ORDER_NO go to the listener.
            AwSDKNotifier.paySuccessListener(payData.orderNum, order.ORDER_NO, "PAY_ALIPAY");
        } else {
            event.event = "app_pay_failed";
            event.properties.put("err_msg", FastJsonUtils.toJson(result));
            MMKVUtils.saveEventData(event);
            if (payData.isH5()) {
                return;
            } else if (payData.isCoin()) {
                PayDialog.pendingRechargeCoins = 0.0;
                ToastUtil.toast("充值平台币失败");
                return;
            }
            AwSDKNotifier.payFailListener(payData.orderNum, order.ORDER_NO, "PAY_ALIPAY", result.get("memo"));
        }
    }

    public static void setRechargeCoinListener(RechargeCoinListener listener) {
        coinListener = listener;
    }
}
