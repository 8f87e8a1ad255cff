/*
 * Shows a payment sheet for one order, lets the user pick Alipay, WeChat or platform coins,
 * optionally applies a cash coupon, and hands the order on to the matching payment path.
 * showPayDialog records a show event, builds the dialog, starts a coin-balance query, then looks
 * up its views and restores the last payment choice. Click and checked handlers only update the
 * selection state (payType and the row backgrounds). onGoPayClick reads that state to call
 * startPay for the two external wallets or a confirm dialog for coins. Coupon choice and balance
 * arrive through couponListener, refreshBalance and updateBalance, which fill in the fields that
 * startPay and onGoPayClick read.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import alipay.AliPayHandler;
import app.sdk.request.SdkRequests;
import pay.wechat.WeChatPay;
import app.base.AwDialog;

import java.math.BigDecimal;

public class PayDialog {
    /**
     * Static, so the last chosen method outlives this instance and restoreSelection can preselect
     * it on the next show; it holds "PAY_ALIPAY", "PAY_WEIXIN" or "PAY_PC".
     */
    public static String payType;
    public TextView coinBalanceText, cashCouponNumText, cannotUseCashText;
    public CheckBox alipayCheck, wxCheck, coinCheck;
    public RelativeLayout wxLayout, alipayLayout, coinLayout, cashCouponLayout;
    public AwDialog dialog;
    /**
     * Set by updateBalance and refreshBalance. onGoPayClick reads it to either confirm a coin
     * payment or send the user to recharge.
     */
    public boolean balanceInsufficient;
    /**
     * Cached coin balance. updateBalance sets it, and refreshBalance adds pending recharge coins
     * to it.
     */
    public double platformBalance;
    /**
     * Coins from a finished recharge, which refreshBalance folds into platformBalance once and then
     * clears.
     */
    public static double pendingRechargeCoins;
    public CashCouponDialog.CashCouponListener couponListener;
    public CashCouponDialog couponDialog;
    /**
     * Stays null until couponListener receives a coupon list, so onCashCouponClick only toasts
     * before then.
     */
    public CouponBean availableCoupons;
    /**
     * Amount taken off the order in startPay. It is parsed from the chosen coupon's reduce text
     * and reset to 0 when no coupon applies.
     */
    public double couponDiscount;
    /**
     * Coupon cdkey sent with the order by startPay. An empty value means no coupon is attached.
     */
    public String couponKey;


    //展示支付弹框
    public void showPayDialog(final PayData payData) {
        // The show event is saved before any UI work, so it is recorded even if building the
        // dialog fails later.
        EventData.EventsBean data = new EventData.EventsBean();
        data.event = "app_pay_window_show";
        data.properties.put("goods_name", payData.goodsName);
        data.properties.put("goods", payData.goodsId);
        data.properties.put("amount", payData.getAmountDouble());
        MMKVUtils.saveEventData(data);
        final Activity activity = AwSDK.mActivity;
        // Closes a dialog this instance already holds before the field is replaced by the new one.
        dismissDialog();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Dialog width is 80% of the screen width in dp. For example, if px2dip returns 360, the
        // width is 288. Landscape overrides it with a fixed 380.
        int width = (int) BigDecimalUtil.mul(DensityUtil.px2dip(dm.widthPixels), 0.8D);
        if (Constants.IS_LANDSCAPE) {
            width = 380;
        }
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_pay", getClass().getName())
                .setWidth(width)
                .addClickListener(ResourceUtil.getId(activity, "iv_close"), (v) -> onCloseClick(payData, v))//关闭
                .addClickListener(ResourceUtil.getId(activity, "rl_cash_coupon"), (v) -> onCashCouponClick(activity, v))//代金券点击
                .addClickListener(ResourceUtil.getId(activity, "rl_alipay"), (v) -> onAlipayClick(activity, v))//选中支付宝支付方式
                .addClickListener(ResourceUtil.getId(activity, "rl_wx"), (v) -> onWxClick(activity, v))//选中微信支付方式
                .addClickListener(ResourceUtil.getId(activity, "rl_awcoin"), (v) -> onCoinClick(activity, v))//aw币支付
                .addClickListener(ResourceUtil.getId(activity, "bt_gopay"), (v) -> onGoPayClick(payData, v))//点击去支付
                //支付宝选中
                .addCheckedListener(ResourceUtil.getId(activity, "rb_alipay"), (buttonView, isChecked) -> onAlipayChecked(activity, buttonView, isChecked))

                //微信选中
                .addCheckedListener(ResourceUtil.getId(activity, "rb_wx"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same state change as onWxClick, run when the WeChat check box becomes
                        // checked, for example from restoreSelection.
                        wxCheck.setSelected(true);
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        payType = "PAY_WEIXIN";
                        alipayCheck.setSelected(false);
                        coinCheck.setSelected(false);
                        cannotUseCashText.setVisibility(View.GONE);
                        cashCouponLayout.setVisibility(View.VISIBLE);
                    }
                })
                //平台币选中
                .addCheckedListener(ResourceUtil.getId(activity, "rb_awcoin"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same state change as onCoinClick, run when the coin check box becomes
                        // checked.
                        wxCheck.setSelected(false);
                        alipayCheck.setSelected(false);
                        coinCheck.setSelected(true);
                        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        cannotUseCashText.setVisibility(View.VISIBLE);
                        cashCouponLayout.setVisibility(View.GONE);
                        payType = "PAY_PC";
                        cannotUseCashText.setVisibility(View.VISIBLE);
                        cashCouponLayout.setVisibility(View.GONE);
                    }
                })
                .build();
        dialog.show();
        // Runs before the views below are looked up, so coinBalanceText may still be unset when
        // the balance arrives; updateBalance guards against that.
        requestCoinBalance(payData);
        // Returning true for the back key consumes it, so the dialog is closed only through the
        // close button, which also reports the cancel.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        wxLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_wx"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_alipay"));
        coinLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_awcoin"));
        //隐藏不用的支付方式
        for (String payWay : Constants.PAY_TYPE_LIST) {
            if (payWay.equals("PAY_ALIPAY")) {//支付宝支付
                alipayLayout.setVisibility(View.VISIBLE);
                continue;
            } else if (payWay.equals("PAY_WEIXIN")) {//微信支付
                wxLayout.setVisibility(View.VISIBLE);
            }
            if (RechargeDialog.showPlatformCoin == 1){
                coinLayout.setVisibility(View.VISIBLE);         //平台币
            }
        }

        alipayCheck = dialog.findViewById(ResourceUtil.getId(activity, "rb_alipay"));                    //支付宝选中
        wxCheck = dialog.findViewById(ResourceUtil.getId(activity, "rb_wx"));               //微信选中
        coinCheck = dialog.findViewById(ResourceUtil.getId(activity, "rb_awcoin"));                      // 平台币选中
        cannotUseCashText = dialog.findViewById(ResourceUtil.getId(activity, "can_not_use_cash"));       // 代金券不可用
        cashCouponLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_cash_coupon"));          // 代金券选中
        coinBalanceText = dialog.findViewById(ResourceUtil.getId(activity, "aw_coin_balance"));          //Aw币余额
        cashCouponNumText = dialog.findViewById(ResourceUtil.getId(activity, "cash_coupon_num"));        //代金券数量
        RelativeLayout rlCoupon = dialog.findViewById(ResourceUtil.getId(activity, "pay_tip")); //优惠券

        // Must come after the lookups above, because it reads coinLayout's visibility and calls
        // setChecked on the check boxes.
        restoreSelection();

        // These are registered on each show. When a wallet recharge succeeds, they fold the
        // pending coins into the balance shown for this order.
        WeChatPay.setRechargeCoinListener(new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                refreshBalance(payData);
            }
        });
        AliPayHandler.setRechargeCoinListener(new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                refreshBalance(payData);
            }
        });
        // Handles three cases. A chosen coupon shows its reduction and stores its key and
        // discount. A list without a choice shows the count of usable coupons and keeps the key
        // and discount as they were. Neither one shows msg, if any, and clears the key and
        // discount. Double.parseDouble throws if reduce is not numeric.
        couponListener = new CashCouponDialog.CashCouponListener() {
            @Override
            public void onSelect(CouponBean.DataBean coupon, CouponBean allCoupons, String msg) {
                if (coupon != null) {
                    String cashValue = String.format("-￥%s >", coupon.reduce);
                    cashCouponNumText.setText(cashValue);
                    cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                    couponKey = coupon.cdkey;
                    couponDiscount = Double.parseDouble(coupon.reduce);
                    coupon.isSelect = 1;
                    if (allCoupons != null) {
                        availableCoupons = allCoupons;
                    }
                    LogTool.d("代金券key：" + coupon.cdkey);
                } else {
                    if (allCoupons != null){
                        // For example, a list of 3 coupons shows "3张可用 >" in the theme color.
                        String cashValue = String.format("%s张可用 >", allCoupons.data.size());
                        cashCouponNumText.setText(cashValue);
                        cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                        availableCoupons = allCoupons;
                    }else{
                        if (!Kits.Empty.check(msg)) {
                            cashCouponNumText.setText(msg);
                            cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                        }
                        couponKey = "";
                        couponDiscount = 0;
                    }
                }
            }
        };

        // Coupons are queried, and their tip shown, only on the new pay API. Otherwise
        // availableCoupons stays null and the coupon row only toasts.
        if(RechargeDialog.useNewPayApi){
            SdkRequests.fetchPcCoupons(payData.amount, couponListener);
            rlCoupon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the SDK pay listener that this order was cancelled, then closes the sheet.
     */
    private void onCloseClick(PayData payData, View v) {
        MMKVUtils.saveEventData("app_pay_window_close");
        if (AwSDK.mPayListener != null) {
            AwSDK.mPayListener.onCancel(payData.orderNum);
        }
        dismissDialog();
    }

    private void onCashCouponClick(Activity activity, View v) {
        // availableCoupons is only set by the coupon listener. While it is null there is nothing to
        // pick from.
        if(availableCoupons == null){
            ToastUtil.toast("您当前没有可用代金劵哦");
            return;
        }
        // The coupon dialog is created once and reused across clicks, with couponListener wired
        // in. setCoupons is called after show on every click, so the list passed in is the latest
        // one.
        if (couponDialog == null) {
            couponDialog = new CashCouponDialog();
            couponDialog.setListener(couponListener);
        }
        couponDialog.show(activity);
        couponDialog.setCoupons(availableCoupons);
    }

    /**
     * Selects Alipay by highlighting its row, greying the other two, and showing the coupon row
     * again, which coin payment hides.
     */
    private void onAlipayClick(Activity activity, View v) {
        alipayCheck.setSelected(true);
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        wxCheck.setSelected(false);
        coinCheck.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }

    private void onWxClick(Activity activity, View v) {
        wxCheck.setSelected(true);
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_WEIXIN";
        alipayCheck.setSelected(false);
        coinCheck.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Coin payment hides the coupon row and shows the "cannot use" text instead. A coupon picked
     * earlier is not applied on this path, because PAY_PC goes to PayConfirmDialog rather than
     * startPay.
     */
    private void onCoinClick(Activity activity, View v) {
        wxCheck.setSelected(false);
        alipayCheck.setSelected(false);
        coinCheck.setSelected(true);
        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        cannotUseCashText.setVisibility(View.VISIBLE);
        cashCouponLayout.setVisibility(View.GONE);
        payType = "PAY_PC";
        cannotUseCashText.setVisibility(View.VISIBLE);
        cashCouponLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the static payType. Alipay and WeChat go through startPay, passing whether
     * that wallet app is installed. Coins need a sufficient balance. Any other value toasts.
     */
    private void onGoPayClick(PayData payData, View v) {
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }

        switch (payType) {
            case "PAY_ALIPAY": {
                boolean aliPayInstalled = Kits.Package.isAliPayInstalled();
                startPay(payData, aliPayInstalled, "PAY_ALIPAY");
                break;
            }
            case "PAY_WEIXIN": {
                boolean wxInstalled = Kits.Package.isWXInstalled();
                startPay(payData, wxInstalled, "PAY_WEIXIN");
                break;
            }
            case "PAY_PC":{

                if (!balanceInsufficient){
                    new PayConfirmDialog().show(payData);
                }else{
                    ToastUtil.toast("平台币余额不足，请先充值");
                    // With too few coins, the recharge gear list is requested instead of paying.
                    SdkRequests.fetchPcRechargeGears(true);
                }
                break;
            }
            default: {
                ToastUtil.toast("请选择支付方式");
            }
        }
    }

    /**
     * Run when the Alipay check box becomes checked; it applies the same state as onAlipayClick.
     */
    private void onAlipayChecked(Activity activity, CompoundButton buttonView, boolean isChecked) {
        alipayCheck.setSelected(true);
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        wxCheck.setSelected(false);
        coinCheck.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }

    public final void refreshBalance(PayData payData) {
        // The static pendingRechargeCoins is added to the cached balance, then reset to 0, so each
        // pending amount is counted once. For example, a balance of 50 with 30 pending shows 80.
        platformBalance += pendingRechargeCoins;
        String balanceText = String.format("（余额%s）",
                BigDecimal.valueOf(platformBalance).stripTrailingZeros().toPlainString());
        coinBalanceText.setText(balanceText);
        pendingRechargeCoins = 0;
        // For example, a balance of 80 against an order amount of 100 sets balanceInsufficient to
        // true.
        balanceInsufficient = platformBalance < payData.getAmountDouble();
    }

    public final void requestCoinBalance(PayData payData) {
        // The query gets this instance, so its result can be delivered back through updateBalance.
        SdkRequests.queryCoinBalance(payData, this);
    }

    public final void restoreSelection() {
        // A saved choice is restored unless it is PAY_PC and the coin row is hidden this time.
        // Checking the box fires the matching checked listener, which updates payType and the row
        // styles.
        if (!Kits.Empty.check(payType) && !("PAY_PC".equals(payType) && coinLayout.getVisibility() != View.VISIBLE)){
            switch (payType){
                case "PAY_ALIPAY":{
                    alipayCheck.setChecked(true);
                    break;
                }
                case "PAY_WEIXIN":{
                    wxCheck.setChecked(true);
                    break;
                }
                case "PAY_PC":{
                    coinCheck.setChecked(true);
                    cannotUseCashText.setVisibility(View.VISIBLE);
                    cashCouponLayout.setVisibility(View.GONE);
                    break;
                }
            }
        }else{
            // With no earlier choice, or coins chosen before but not offered now, WeChat is the
            // default. payType is set here as well, so the pay button never sees it empty.
            wxCheck.setChecked(true);
            payType = "PAY_WEIXIN";
        }

    }

    /**
     * 发起支付
     */
    public void startPay(final PayData payData, boolean isInstalled, String payWay) {
        // Returns silently when the wallet app is missing or the tap repeats too quickly.
        // Otherwise the sheet is closed before the request is sent.
        if (!isInstalled) return;
        // 防止快速点击
        if (ClickUtils.isFastClick()) return;
        dismissDialog();
        EventData.EventsBean data = new EventData.EventsBean();
        data.event = "app_pay_start";
        data.properties.put("goods_name", payData.goodsName);
        data.properties.put("goods", payData.goodsId);
        data.properties.put("amount", payData.getAmountDouble());
        // Only the two wallets reach startPay here, so anything other than PAY_WEIXIN is recorded
        // as Alipay.
        data.properties.put("pay_type", payWay.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(data);
        // With a coupon key, the coupon is attached to the order. A positive discount also keeps
        // the old amount in original_amount and lowers amount, floored at 0. For example, 100 with
        // a discount of 30 becomes "70.0", and 20 with a discount of 30 becomes "0.0". These
        // fields of payData are changed in place.
        if(!Kits.Empty.check(couponKey)){
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponKey;
            payData.setCoupon(coupon);
            if(couponDiscount > 0){
                payData.original_amount = payData.amount;
                Double adjusted = payData.getAmountDouble() - couponDiscount >= 0 ? BigDecimalUtil.subDouble(payData.getAmountDouble(), couponDiscount) : 0;
                payData.amount = String.valueOf(adjusted);
            }
        }

        SdkRequests.pay(payWay, payData);
    }

    //销毁弹框
    public final void dismissDialog() {
        // Safe to call before any dialog exists, as showPayDialog does on its first run.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The int parameter shadows the platformBalance field and is stored into it. The text view is
     * updated only if it has already been looked up, and it is made visible at that point.
     */
    public void updateBalance(int platformBalance, boolean insufficient) {
        balanceInsufficient = insufficient;
        String balanceText = String.format("（余额%s）",
                BigDecimal.valueOf(platformBalance).stripTrailingZeros().toPlainString());
        this.platformBalance = platformBalance;
        if (coinBalanceText != null) {
            coinBalanceText.setVisibility(View.VISIBLE);
            coinBalanceText.setText(balanceText);
        }
    }

}
