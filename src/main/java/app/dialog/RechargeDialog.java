/*
 * Shows a recharge dialog where the user picks or types a platform-coin amount, picks a pay type,
 * may apply a coupon and then starts a payment. The amount is kept as a coin-count string in
 * money, and the price is that count divided by 10, shown on payButton after any coupon discount.
 * Preset buttons, the text watcher and the coupon callback all update money, couponKey and
 * couponDiscount; pay() reads them to build a PayData. When useNewPayApi is set, changing the
 * amount fetches coupons and updateCoupon rewrites the price; otherwise the price is updated at
 * once. The static fields are settings that presetAmounts and pay() read.
 */
package app.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.AwDialog;
import app.sdk.request.SdkRequests;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.KeyBoardUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RechargeDialog {
    public AwDialog dialog;
    /**
     * Captured when the instance is built; showRechargeDialog builds a new instance each time, so
     * it uses the activity current at that moment.
     */
    public final Activity activity = AwSDK.mActivity;
    public EditText moneyInput;
    /**
     * One-shot flag: a preset click sets it before clearing the input, and the watcher consumes it
     * so the price set by the preset is not replaced with the plain label.
     */
    public boolean ignoreTextChange;
    public CheckBox alipayBox;
    public CheckBox wxBox;
    public TextView payButton;
    /**
     * Shared across instances. When true, the coupon row is shown and amount changes request
     * coupons instead of showing the price directly.
     */
    public static boolean useNewPayApi = false;
    /**
     * Labels for the preset buttons, matched by index; the setup loop in showDialog reads it, so
     * it must be non-null with no more than six entries.
     */
    public static List<String> presetAmounts;
    public static int showPlatformCoin = 0;
    public static String notifyUrl;
    /**
     * Either "PAY_ALIPAY" or "PAY_WEIXIN"; restorePayTypeSelection defaults an empty value to
     * "PAY_WEIXIN".
     */
    public String payType;
    /**
     * The discount from the chosen coupon, in the same units as money / 10, and that coupon's
     * cdkey. Every amount change resets both.
     */
    public double couponDiscount;
    public String couponKey;
    public List<Button> amountButtons = new ArrayList<>();
    /**
     * Coin count as entered or taken from a preset label; the price is this divided by 10.
     */
    public String money;

    public RelativeLayout couponLayout;
    public TextView couponTip;

    //代金券对象
    public CouponBean coupon;
    /**
     * Created at the end of showDialog. The watcher, preset buttons and coupon row read it only
     * when they fire, so it is set by the time they need it.
     */
    public CashCouponDialog.CashCouponListener couponCallback;

    //代金券弹框选择器
    public CashCouponDialog couponSelector;

    /**
     * Posts to the main looper so the dialog is built on the UI thread, with a fresh instance and
     * fresh state.
     */
    public static void showRechargeDialog() {
        MainLooper.getInstance().post(() -> new RechargeDialog().showDialog());
    }

    public final void showDialog() {
        // For a fresh instance dialog is still null, so this only matters if showDialog runs twice
        // on the same instance.
        dismissDialog();

        final Activity activity = AwSDK.mActivity;
        MMKVUtils.saveEventData("app_recharge_pay_window_show");
        //获取适配横竖屏的布局文件
        String layout = "aw_dialog_pc_pay_recharge_vertical";
        // The portrait layout is 340 wide; landscape swaps in the other layout at 400.
        int width = 340;
        if (Constants.IS_LANDSCAPE) {
            layout = "aw_dialog_pc_pay_recharge";
            width = 400;
        }
        (dialog = new AwDialog.AwDialogBuilder(this.activity,
                layout,
                getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(this.activity, "iv_close"), v ->
                        onCloseClick(v))
                .setOnClickListener(ResourceUtil.getId(this.activity, "tv_register"), v ->
                        onSubmitClick(v)
                )
                .setOnClickListener(ResourceUtil.getId(this.activity, "rl_alipay"), v ->
                        onAlipayClick(v)
                )
                .setOnClickListener(ResourceUtil.getId(this.activity, "rl_wx"), v ->
                        onWxClick(v)
                )
                .setOnCheckedChangeListener(ResourceUtil.getId(this.activity, "rb_alipay"), (buttonView, isChecked) ->
                        onAlipayChecked(buttonView, isChecked))
                .setOnCheckedChangeListener(ResourceUtil.getId(this.activity, "rb_wx"), (buttonView, isChecked) ->
                        onWxChecked(buttonView, isChecked)
                )
                .addTextChangedListener(ResourceUtil.getId(this.activity, "et_money"), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A lone "0" is rejected and cleared. The clear runs this watcher again
                        // with empty text, which resets the button.
                        if (editable.toString().length() == 1 && "0".equals(editable.toString())) {
                            ToastUtil.toast("请输入正确的金额");
                            editable.clear();
                            return;
                        }
                        // Assigned before the empty check, so clearing the input always leaves
                        // money empty at this point.
                        money = moneyInput.getText().toString().trim();
                        //金额输入框为空
                        if (Kits.Empty.check(money)) {
                            // Set by onAmountPresetClick just before it clears the input;
                            // returning here keeps the price that the preset click is about to
                            // show.
                            if (ignoreTextChange) {
                                ignoreTextChange = false;
                                return;
                            }
                            payButton.setText("确认充值");
                            payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r21"));
                        } else {
                            // Any change to the amount drops the chosen coupon, because a coupon
                            // applies to a specific price.
                            coupon = null;
                            couponDiscount = 0D;
                            couponKey = "";
                            //新平台逻辑
                            if (useNewPayApi) {
                                // Sends the price (for example "100" gives "10.0"), and
                                // updateCoupon shows the result through couponCallback.
                                SdkRequests.fetchPcCoupons(String.valueOf(Double.parseDouble(money) / 10), couponCallback);
                            } else {
                                // The discount was just reset to 0, so this shows the undiscounted
                                // price, e.g. "100" gives 10.0.
                                payButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(money) / 10, couponDiscount))));
                                payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r20"));
                            }
                        }
                    }
                })
                .setOnClickListener(ResourceUtil.getId(this.activity, "ll_recharge"), v ->
                        onMoneyInputDone(v)
                )
                .setOnClickListener(ResourceUtil.getId(this.activity, "et_verify"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果当前优惠券为空，则不能打开代金券
                        if (coupon == null) {
                            // The coupon row opens only after a coupon list has arrived from
                            // updateCoupon.
                            ToastUtil.toast("您当前没有可用代金劵哦");
                            return;
                        }
                        // The selector is created once per recharge dialog and reused, keeping the
                        // same listener.
                        if (couponSelector == null) {
                            couponSelector = new CashCouponDialog();
                            couponSelector.setListener(couponCallback);
                        }
                        // The list is passed after show(), on every open, so the selector reflects
                        // the latest fetch.
                        couponSelector.show(activity);
                        couponSelector.setCoupons(coupon);
                    }
                })
                .build())
                .show();

        Button btn_0 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_0"));
        Button btn_1 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_1"));
        Button btn_2 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_2"));
        Button btn_3 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_3"));
        Button btn_4 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_4"));
        Button btn_5 = dialog.findViewById(ResourceUtil.getId(this.activity, "btn_5"));
        moneyInput = dialog.findViewById(ResourceUtil.getId(this.activity, "et_money"));
        alipayBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_alipay"));
        wxBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_wx"));
        payButton = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_register"));
        couponTip = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_send"));
        couponLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_coupon"));
        //如果使用新的充值渠道
        if (useNewPayApi) {
            //优惠券按钮显示
            couponLayout.setVisibility(View.VISIBLE);
        }
        // Must run after alipayBox and wxBox are found. Calling setChecked fires the checked
        // listeners, which mark the box selected and set payType.
        restorePayTypeSelection();


        //将所有数值按钮，放入lists
        amountButtons.add(btn_0);
        amountButtons.add(btn_1);
        amountButtons.add(btn_2);
        amountButtons.add(btn_3);
        amountButtons.add(btn_4);
        amountButtons.add(btn_5);
        // Only as many buttons as there are presets get a label and a handler; the rest keep their
        // layout text.
        for (int i = 0; i < presetAmounts.size(); i++) {
            // A copy of the loop index for the lambda, used later to clear the other buttons'
            // selection.
            int index = i;
            Button button = amountButtons.get(i);
            button.setText("" + presetAmounts.get(i));
            button.setOnClickListener(v -> {
                onAmountPresetClick(index, v);
            });
        }

        moneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing an empty input clears any preset choice and money, so the typed
                    // amount replaces it rather than adding to it.
                    if (Kits.Empty.check(moneyInput.getText().toString().trim())) {

                        money = "";
                        view.setSelected(true);
                        for (int i = 0; i < amountButtons.size(); i++) {
                            amountButtons.get(i).setSelected(false);
                        }
                        payButton.setText("确认充值");
                        payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r21"));
                    }
                }
            }
        });

        // Every coupon result, whether from the fetch or from the selector, goes through
        // updateCoupon.
        couponCallback = new CashCouponDialog.CashCouponListener() {
            @Override
            public void onSelect(CouponBean.DataBean dataBean, CouponBean couponBean, String err) {
                updateCoupon(activity, dataBean, couponBean, err);
            }
        };
    }

    private void onCloseClick(View v) {
        MMKVUtils.saveEventData("app_recharge_pay_window_close");
        dismissDialog();
    }

    /**
     * Requires both an amount and a pay type before calling pay(). payType is normally already set
     * by restorePayTypeSelection.
     */
    private void onSubmitClick(View v) {
        if (Kits.Empty.check(money)) {
            ToastUtil.toast("请选择充值金额");
            return;
        }
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }

        pay(payType);
    }

    /**
     * Row taps and box check changes all run the same code, so either way the two boxes stay
     * exclusive.
     */
    private void onAlipayClick(View v) {
        alipayBox.setSelected(true);
        payType = "PAY_ALIPAY";
        wxBox.setSelected(false);
    }

    private void onWxClick(View v) {
        wxBox.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayBox.setSelected(false);
    }

    /**
     * isChecked is not read, so checking or unchecking marks this type as chosen.
     */
    private void onAlipayChecked(CompoundButton buttonView, boolean isChecked) {
        alipayBox.setSelected(true);
        payType = "PAY_ALIPAY";
        wxBox.setSelected(false);
    }

    private void onWxChecked(CompoundButton buttonView, boolean isChecked) {
        wxBox.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayBox.setSelected(false);
    }

    private void onMoneyInputDone(View v) {
        moneyInput.clearFocus();
        KeyBoardUtil.closeKeyboard(moneyInput);
    }

    /**
     * Selects the tapped button; the others are cleared at the end.
     */
    private void onAmountPresetClick(int index, View view) {
        view.setSelected(true);
        if(!Kits.Empty.check(moneyInput.getText().toString())){
            // Setting the flag before setText("") matters because the watcher runs during that
            // call. money is assigned below, after the clear, so the watcher's reset to empty does
            // not stick.
            ignoreTextChange = true;
            moneyInput.setText("");
        }
        moneyInput.setSelected(false);
        moneyInput.clearFocus();

        // The coupon is dropped because the amount changes.
        couponDiscount = 0d;
        couponKey = "";
        // The preset label is the coin count; for example "100" shows a price of 10.0, or fetches
        // coupons for 10.0 under the new API.
        money = ((Button) view).getText().toString();
        coupon = null;
        //新渠道平台逻辑
        if (useNewPayApi) {
            SdkRequests.fetchPcCoupons(String.valueOf(Double.parseDouble(money) / 10), couponCallback);
        } else {
            payButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(money) / 10, couponDiscount))));
            payButton.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
        }

        // Keeps exactly one preset selected.
        for (int i = 0; i < amountButtons.size(); i++) {
            if (index != i) {
                amountButtons.get(i).setSelected(false);
            }
        }
    }

    /**
     * 根据代金券选择结果更新提示和充值按钮
     */
    private void updateCoupon(Activity activity, CouponBean.DataBean data, CouponBean coupon, String msg) {
        // A coupon was chosen. Its cdkey and reduce are stored, and the price is recomputed when
        // an amount exists; for example money "100" with reduce "2" gives 10.0 - 2 = 8.0.
        if (data != null) {
            String tip = "-￥%s >";
            tip = String.format(tip, data.reduce);
            couponTip.setText(tip);
            couponTip.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
            couponKey = data.cdkey;
            couponDiscount = Double.parseDouble(data.reduce);
            if (!Kits.Empty.check(money)) {
                payButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(money) / 10, couponDiscount))));
                payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r20"));
            }
            // Marks the entry so the selector shows it as chosen the next time it opens.
            data.isSelect = 1;
            if (coupon != null) {
                this.coupon = coupon;
            }
            LogTool.d("代金券id：" + data.id);
        } else {
            // The coupon list arrived with nothing picked. The count is shown, and the price keeps
            // the current discount, which is 0 after an amount change.
            if (coupon != null) {

                // The tip shows how many coupons are available, using the list's size.
                String tip = "%s张可用 >";
                tip = String.format(tip, coupon.data.size());
                this.coupon = coupon;
                couponTip.setText(tip);
                couponTip.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                if (!Kits.Empty.check(money)) {
                    payButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(money) / 10, couponDiscount))));
                    payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r20"));
                }
            } else {
                // With no list, the message (if any) is shown and the discount is cleared, so the
                // button shows the full price.
                if (!Kits.Empty.check(msg)) {
                    couponTip.setText(msg);
                    couponTip.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                }
                couponKey = "";
                couponDiscount = 0D;
                if (!Kits.Empty.check(money)) {
                    payButton.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(money) / 10, couponDiscount))));
                    payButton.setBackgroundResource(ResourceUtil.getDrawableId(RechargeDialog.this.activity, "aw_bg_shape_theme_r20"));
                }
            }
        }
    }

    /**
     * Clears the reference so a later showDialog on this instance does not dismiss a dialog that
     * is already gone.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void pay(String type) {
        // Quick repeat taps return before any order or event is created.
        if (ClickUtils.isFastClick()) {
            return;
        }
        //创建一个订单号，这里的订单号由sdk+时间戳+随机数组成
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The order number is "sdk", then the 14-digit timestamp, then (int)(random * 9999 +
        // 1000), a value from 1000 to 10998.
        String orderHead = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        PayData data = new PayData();
        // The price is money / 10 ("100" gives "10.0"), while the goods name and id use the coin
        // count as a double, such as "100.0".
        data.amount = String.valueOf(Double.parseDouble(money) / 10);
        data.goodsName = "平台币" + Double.parseDouble(money);
        data.goodsId = "pc_" + Double.parseDouble(money);
        data.amount_unit = "CNY";
        data.notify_url = notifyUrl;
        data.orderNum = "sdk" + orderHead + (int) (Math.random() * 9999 + 1000);
        data.site_uid = user.account;
        data.setCoin(true);
        // The catch leaves the double amount unset if parsing fails.
        try {
            data.setAmountDouble(Double.parseDouble(data.amount));
        } catch (Exception ignored) {

        }
        // A coupon is attached only when a key was chosen. original_amount keeps the pre-discount
        // price, and amount becomes price minus discount, with a floor of 0.0: 10.0 with a
        // discount of 3 gives 7.0, and a discount of 12 gives 0.0.
        if (!Kits.Empty.check(couponKey)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponKey;
            data.setCoupon(coupon);
            if (couponDiscount > 0) {
                data.original_amount = data.amount;
                Double paidAmount = 0.0;
                if ((data.getAmountDouble() - couponDiscount) < 0) {
                    //抵扣后金额小于0时按0处理
                } else {
                    paidAmount = subtract(data.getAmountDouble(), couponDiscount);
                }
                data.amount = String.valueOf(paidAmount);
            }
        }

        //事件记录    app_recharge_pay_start
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_recharge_pay_start";
        eventsBean.properties.put("goods_name", data.goodsName);
        eventsBean.properties.put("goods", data.goodsId);
        // Records the double amount, which is the price before any coupon, since the discount only
        // changes the amount string.
        eventsBean.properties.put("amount", data.getAmountDouble());
        eventsBean.properties.put("pay_type", type.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);

        // Hands the order to the request layer with the chosen type.
        SdkRequests.pay(type, data);
    }

    /**
     * A fresh instance has no payType, so "PAY_WEIXIN" is checked by default. An existing value
     * re-checks its own box; any other value checks nothing.
     */
    public final void restorePayTypeSelection() {
        if (Kits.Empty.check(payType)) {
            wxBox.setChecked(true);
            payType = "PAY_WEIXIN";
        } else {
            switch (payType) {
                case "PAY_ALIPAY":
                    alipayBox.setChecked(true);
                    break;
                case "PAY_WEIXIN":
                    wxBox.setChecked(true);
                    break;
            }
        }
    }

    /**
     * 两个double类型的数相减
     */
    public static double subtract(double v1, double v2) {
        // Converting through Double.toString keeps the short decimal form, so 0.3 minus 0.1 gives
        // 0.2 instead of the binary result 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
}
