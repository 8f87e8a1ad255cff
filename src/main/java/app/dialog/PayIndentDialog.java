/*
 * Shows a dialog asking whether a pending payment went through. It records the user's choice as an
 * event, then asks the server for the order status and toasts the result. The dialog is built only
 * when a login token exists, and both buttons go through reportPayResult, which closes the dialog
 * before it sends the status query. The static queryPendingPayIndent needs no dialog: it re-checks
 * the order saved through MMKVUtils, reports it to the channel when it is paid, and otherwise
 * keeps a retry count on the saved order until that order is dropped.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Map;

import app.base.AwDialog;
import app.base.ResultCallback;
import app.sdk.request.SdkRequests;
import sdk.channel.ChannelReporter;
import app.net.ApiError;

public class PayIndentDialog {

    /**
     * Taken once from AwSDK.mActivity at construction, so the dialog and the progress spinner
     * attach to whichever activity was current then.
     */
    public final Activity activity;
    public AwDialog dialog;//弹框


    public PayIndentDialog() {
        activity = AwSDK.mActivity;
    }

    public void showPayIndentDialog(PayData payData) {
        // Closes any dialog this instance showed earlier, so calling show twice on one instance
        // does not stack two copies.
        dismissDialog();
        //未登录
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_query_pay_indent", getClass().getName())
                .setWidth(320)
                .addClickListener(ResourceUtil.getId(activity, "tv_cancel"), view -> onCancelClicked(payData, view))
                .addClickListener(ResourceUtil.getId(activity, "tv_confirm"), view -> onConfirmClicked(payData, view))
                .build();
        dialog.show();
        // Consuming the back key means the dialog can only be left through its two buttons, so a
        // choice is always reported.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            //监听物理返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        // Runs on every close, including the one done inside reportPayResult, so the pay-finish
        // notifier fires as soon as either button is pressed rather than after the order query
        // returns.
        dialog.setOnDismissListener(dialog -> {
            LogTool.e("AwSDK.mPayFinishListener==" + AwSDK.mPayFinishListener);
            AwSDKNotifier.payFinishListener();
        });


        //---------------------------------------控件赋值------------------------------------------
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        //备用logo
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            //备用logo 为空则隐藏
            ivLogo.setVisibility(View.GONE);
        } else {
            //显示备用logo
            Drawable logo = ContextCompat.getDrawable(
                    activity,
                    ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            ivLogo.setImageDrawable(logo);
        }
    }

    private void onCancelClicked(PayData payData, View view) {
        reportPayResult(payData, false);

    }

    private void onConfirmClicked(PayData payData, View view) {
        reportPayResult(payData, true);
    }

    /**
     * Confirm passes true and cancel passes false. The flag picks the event name, decides whether
     * a spinner is shown, and decides whether an unpaid status or an error is surfaced to the
     * user.
     */
    public void reportPayResult(PayData payData, boolean isShowError) {
        //上报:点击确认或关闭
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = isShowError ? "app_pay_user_ok" : "app_pay_user_cancel";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        properties.put("amount", payData.getAmountDouble());
        // The pending order carries the pay type saveIndent gave it ("wechat" or "alipay").
        properties.put("pay_type", payData.getPayType().equals("wechat") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);
        dismissDialog();

        if (isShowError) {
            ProgressDialogUtil.getInstance().show(activity);
        }
        // The query runs for both buttons. After cancel it stays silent unless the order turns out
        // to be paid, in which case the success toast still appears.
        SdkRequests.querySdkOrder(payData.getSdkOrderNum(), new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean indentStatusBean) {
                super.onSuccess(indentStatusBean);

                // A non-zero status counts as paid. A missing data block is treated like status 0,
                // that is, unpaid.
                if (indentStatusBean.data != null && indentStatusBean.data.status != 0) {
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                    return;
                }
                if (isShowError) {
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
                }
            }

            @Override
            public void onError(ApiError error) {
                // Errors reach the base callback only on the confirm path. After cancel, a failed
                // query is dropped silently.
                if (isShowError) {
                    super.onError(error);
                }
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 查询待处理的支付订单
     */
    public static void queryPendingPayIndent() {
        PayData payData = MMKVUtils.getPayIndent();
        // When nothing is saved, no order is pending and no request is made.
        if (payData == null) {
            return;
        }
        SdkRequests.querySdkOrder(payData.getSdkOrderNum(), new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean resultBean) {
                // Paid orders are reported to the channel. Unpaid results and request errors both
                // fall through to updateQueryNum.
                if (resultBean.data != null && resultBean.data.status != 0) {
                    //数据上报
                    ChannelReporter.reportPay(payData);
                } else {
                    updateQueryNum(payData);
                }
            }

            @Override
            public void onError(ApiError error) {
                updateQueryNum(payData);
            }

            public void updateQueryNum(PayData payData) {
                if (payData == null) {
                    return;
                }
                final int num = payData.getQueryNum();
                //查询 指定次数后 不在继续查询
                if (num >= 3) {
                    MMKVUtils.savePayIndent(null);
                } else {
                    payData.setQueryNum(num + 1);
                    MMKVUtils.savePayIndent(payData);
                }
            }
        });
    }

}
