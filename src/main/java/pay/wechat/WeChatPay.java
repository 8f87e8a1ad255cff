/*
 * Starts a WeChat payment through the open SDK and routes its result. initWxApi must run before
 * sendPayRequest, which calls methods on wxApi. sendPayRequest keeps the order and pay data in
 * static fields, and onPayResult later reads those fields. onPayResult records an analytics event,
 * then handles the outcome by purchase kind: H5 purchases reload the float ball web view, coin
 * purchases update PayDialog and coinListener, and other orders go to AwSDKNotifier.
 */
package pay.wechat;

import android.app.Activity;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.PayDialog;

import sdk.channel.ChannelReporter;

public class WeChatPay {
    public static PayData currentPayData;

    public static PayResultBean.DataBean currentOrder;
    /**
     * Volatile because setRechargeCoinListener may run on a different thread from the one that
     * delivers the pay result; it is called only on a successful coin purchase.
     */
    public volatile static RechargeCoinListener coinListener;
    public static IWXAPI wxApi = null;

    public static void initWxApi(Activity activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
    }

    /**
     * The signed fields come from the server order unchanged, and the order's own appid is
     * registered before the request is sent.
     */
    public static void sendPayRequest(PayResultBean.DataBean data, PayData payData) {
        currentOrder = data;
        currentPayData = payData;
        PayReq req = new PayReq();
        String appId = currentOrder.appid;
        req.appId = appId;
        req.partnerId = currentOrder.partnerid;
        req.prepayId = currentOrder.prepayid;
        req.packageValue = currentOrder.package_str;
        req.nonceStr = currentOrder.noncestr;
        req.timeStamp = currentOrder.timestamp;
        req.sign = currentOrder.sign;
        wxApi.registerApp(appId);
        wxApi.sendReq(req);
    }

    /**
     * Reads currentPayData and currentOrder, so a sendPayRequest call must come first or these
     * dereferences throw NullPointerException.
     */
    public static void onPayResult(BaseResp resp) {
        EventData.EventsBean event = new EventData.EventsBean();
        event.properties.put("goods_name", currentPayData.goodsName);
        event.properties.put("goods", currentPayData.goodsId);
        event.properties.put("amount", currentPayData.getAmountDouble());
        event.properties.put("pay_type", "微信");
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            event.event = "app_pay_ok";
            MMKVUtils.saveEventData(event);

            currentPayData.setPayType("wechat");
            ChannelReporter.reportPay(currentPayData);
            // H5 and coin purchases return early, so only other orders reach
            // AwSDKNotifier.paySuccessListener.
            if (currentPayData.isH5()) {
                FloatBallHelper.get().webViewCoinReLoad();
                return;
            } else if (currentPayData.isCoin()) {
                // Amount times ten, e.g. an amount of 6.0 sets pendingRechargeCoins to 60.0.
                PayDialog.pendingRechargeCoins = BigDecimalUtil.mul(currentPayData.getAmountDouble(), 10.0);
                if (coinListener != null) {
                    coinListener.onSuccess();
                }
                return;
            }
            AwSDKNotifier.paySuccessListener(currentPayData.orderNum, currentOrder.ORDER_NO, "PAY_WEIXIN");
        } else {
            event.event = "app_pay_failed";
            // The whole response is serialized to JSON so the error code and text are kept with
            // the failure event.
            event.properties.put("err_msg", FastJsonUtils.toJson(resp));
            MMKVUtils.saveEventData(event);
            // A failed H5 purchase only records the event and notifies nothing else.
            if (currentPayData.isH5()) {
                return;
            } else if (currentPayData.isCoin()) {
                // A failed coin purchase resets pendingRechargeCoins and does not notify coinListener.
                PayDialog.pendingRechargeCoins = 0.0;
                ToastUtil.toast("充值平台币失败");
                return;
            }
            AwSDKNotifier.payFailListener(currentPayData.orderNum, currentOrder.ORDER_NO, "PAY_WEIXIN", resp.errStr);
        }
    }

    public static void setRechargeCoinListener(RechargeCoinListener listener) {
        coinListener = listener;
    }
}
