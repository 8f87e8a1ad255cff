package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served as a usable package; no Alipay
 * app here). payV2 answers the order string: resultStatus "4000" for an empty one, "6001"
 * (not paid) by default, "9000" (paid, with the order's out_trade_no in "result") only while a
 * test has set {@link #paid}.
 */
public class PayTask {
    /** 测试自己设为 true 时回答已支付（用完请复位）；默认未支付 */
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("result", "");
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息错误");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":"
                    + JSONObject.quote(outTradeNo(orderInfo)) + "}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        return result;
    }

    /** 订单串是 key=value&...，out_trade_no 在其中或在 biz_content 的 JSON 里 */
    private static String outTradeNo(String orderInfo) {
        Uri uri = Uri.parse("alipay://pay?" + orderInfo);
        String no = uri.getQueryParameter("out_trade_no");
        if (TextUtils.isEmpty(no)) {
            try {
                no = new JSONObject(uri.getQueryParameter("biz_content")).optString("out_trade_no");
            } catch (Exception e) {
                no = "";
            }
        }
        return no;
    }
}
