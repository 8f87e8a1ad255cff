/*
 * Records a show event with goods name, id and amount. It then opens a platform-coin payment
 * confirmation showing the cash amount and the equivalent coin count. The pay button calls
 * startPay with canPay true and "PAY_PC"; that closes the dialog, records a pay-start event and
 * hands the order to SdkRequests.pay. The close button only dismisses, and the back key is
 * swallowed.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.request.SdkRequests;
import app.base.AwDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.math.BigDecimal;

public class PayConfirmDialog {

    public AwDialog dialog;

    public void show(PayData payData) {
        EventData.EventsBean eventData = new EventData.EventsBean();
        eventData.event = "app_coin_pay_confirm_show";
        eventData.properties.put("goods_name", payData.goodsName);
        eventData.properties.put("goods", payData.goodsId);
        eventData.properties.put("amount", payData.getAmountDouble());
        MMKVUtils.saveEventData(eventData);

        final Activity activity = AwSDK.mActivity;
        dismiss();
        // The dialog is wider in landscape: 340 versus 320.
        int width = Constants.IS_LANDSCAPE ? 340 : 320;
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_coin_pay", getClass().getName())
                .setWidth(width)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setClickListener(ResourceUtil.getId(activity, "bt_gopay"), v -> onPayClick(payData, v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//拦截返回键

        TextView tvCashNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_cash_num"));
        Button btGoPay = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));
        // The amount string is shown as given after the currency sign.
        tvCashNum.setText("￥" + payData.amount);

        final String goPayOriginTitle = "确认支付（%si币）";
        // Coins equal the amount times ten. BigDecimal.valueOf goes through Double.toString, so
        // "6.5" becomes 6.5, then 65.0, then "65". For "30", 300 strips to 3E+2, and toPlainString
        // prints "300". The amount must parse as a double.
        BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(payData.amount)).multiply(BigDecimal.TEN);
        String awCoinNum = bigDecimal.stripTrailingZeros().toPlainString();
        // The %s in the button title takes the coin count.
        String goPayTitle = String.format(goPayOriginTitle, awCoinNum);
        btGoPay.setText(goPayTitle);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onPayClick(PayData payData, View view) {
        // canPay is true here, so only the fast-click check can stop the payment.
        startPay(payData, true, "PAY_PC");
    }


    /**
     * Acts only when canPay is true and ClickUtils.isFastClick() returns false.
     * Otherwise the call does nothing. payType is passed through to SdkRequests.pay unchanged.
     */
    public void startPay(PayData payData, boolean canPay, String payType) {
        if (canPay) {
            if (!ClickUtils.isFastClick()) {
                // The dialog closes before the request, so a second tap cannot hit the pay button
                // again.
                dismiss();
                //统计支付开始
                EventData.EventsBean eventData = new EventData.EventsBean();
                eventData.event = "app_pay_start";
                eventData.properties.put("goods_name", payData.goodsName);
                eventData.properties.put("goods", payData.goodsId);
                eventData.properties.put("amount", payData.getAmountDouble());
                // The pay_type property is the fixed platform-coin label, whatever payType is
                // passed in.
                eventData.properties.put("pay_type", "平台币");
                MMKVUtils.saveEventData(eventData);
                SdkRequests.pay(payType, payData);
            }
        }
    }

    public final void dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }
}
