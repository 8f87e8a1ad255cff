/*
 * Exercises payment as a game triggers it: AwSDK.pay opens PayDialog, the player picks WeChat,
 * Alipay or coins, and results reach the recorded pay listeners. Each test logs a player in
 * through payAsPlayer, or through initSdk and loginNewUser, after changing server data such as
 * balance, coupons or error codes. WeChat round trips go through weChatAnswers, which finds the
 * intent the WeChat app sends back and creates WXEntryActivity with it. The static paid flags on
 * WeChatAppStandIn and PayTask decide whether the third-party payment reports paid. Further tests
 * cover the recharge dialog, real-name checks brought on by a 407 answer, pending-order queries on
 * resume, order checks and WeChat binding.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.bytedance.applog.AppLog;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.AwDialog;
import app.dialog.PayDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RechargeDialog;
import app.sdk.JsBridge;
import pay.wechat.WeChatPay;
import testsupport.SdkTestBase;

/** Pay, coupons, coins, order checks and WeChat binding as a game calls them. */
public class PayTest extends SdkTestBase {

    @Before
    public void freshPayState() {
        // the player has WeChat and Alipay installed
        for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing into the shadow PackageManager makes lookups of these package names
            // succeed; the first test expects both rl_wx and rl_alipay to be visible.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private JSONObject platform() {
        // A live object inside the test server's data, so a put here changes what later requests
        // return, even in the middle of a test.
        return server.data().getJSONObject("recharge").getJSONObject("platform");
    }

    private PayData order(String amount) {
        PayData d = new PayData();
        d.amount = amount;
        d.goodsName = "钻石";
        d.goodsId = "g1";
        // nanoTime gives each order its own game number, so onCancel and queryGameIndent checks
        // match this order alone.
        d.orderNum = "game" + System.nanoTime();
        d.amount_unit = "CNY";
        return d;
    }

    /** A logged-in player with the given coin balance; the game pays and the PayDialog shows its balance. */
    private PayData payAsPlayer(int balance, String amount) throws Exception {
        // The balance is set before init and login, so the recharge settings loaded after login
        // include it.
        platform().put("balance", balance);
        initSdk();
        AwSDK.getInstance().setPayFinishListener(hear(PayFinishListener.class));
        loginNewUser("payer01");
        // Paying before the recharge settings arrive would build PayDialog without them, so this
        // waits for useNewPayApi to turn true.
        await("recharge settings", () -> RechargeDialog.useNewPayApi ? true : null);
        PayData d = order(amount);
        AwSDK.getInstance().pay(d);
        // Waiting for the balance label ensures the dialog is filled in before any test clicks.
        shows("PayDialog", "aw_coin_balance", "（余额" + balance + "）");
        return d;
    }

    /** Waits until the view shows the text. */
    private void shows(String dialog, String id, String text) throws InterruptedException {
        await(dialog + " " + id + " showing " + text, () -> {
            // The dialog and view are looked up afresh on each poll because the dialog may not
            // exist yet; contentEquals compares the shown CharSequence directly.
            AwDialog d = shown(dialog);
            TextView v = d == null ? null : d.findViewById(ResourceUtil.getId(activity, id));
            return v != null && text.contentEquals(v.getText()) ? true : null;
        });
    }

    /** The WeChat app stand-in answers by starting the entry Activity; the system starts it. */
    private void weChatAnswers() throws InterruptedException {
        Intent answer = await("WeChat answer", () -> {
            // Drains recorded intents, skipping others the SDK started, until one targets a class
            // ending in .wxapi.WXEntryActivity; when none is left the supplier answers null and
            // the poll retries.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")) {
                    return i;
                }
            }
            return null;
        });
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void payDialogShowsPayTypesBalanceAndCouponsAndCloseCancels() throws Exception {
        PayData d = payAsPlayer(100, "30");
        assertEquals(View.VISIBLE, view("PayDialog", "rl_wx").getVisibility());
        assertEquals(View.VISIBLE, view("PayDialog", "rl_alipay").getVisibility());
        assertEquals(View.VISIBLE, view("PayDialog", "rl_awcoin").getVisibility());
        // The server's default coupon list has one coupon usable on an order of 30.
        shows("PayDialog", "cash_coupon_num", "1张可用 >");
        click("PayDialog", "iv_close");
        // Closing the dialog cancels the payment and passes the game's order number back.
        assertEquals("PayListener.onCancel[" + d.orderNum + "]", heard("PayListener.onCancel"));
    }

    @Test
    public void weChatPayUnpaidFails() throws Exception {
        PayData d = payAsPlayer(0, "6");
        // WeChat is preselected, so going to pay without choosing pays by WeChat.
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        String fail = heard("PayListener.onFail");
        // The failure carries the game order, an SDK order starting with SO, the pay type and the
        // reason unpaid.
        assertTrue(fail, fail.startsWith("PayListener.onFail[" + d.orderNum + ", SO") && fail.endsWith(", PAY_WEIXIN, unpaid]"));
    }

    @Test
    public void weChatPaidSucceedsThenPayIndentDialogQueriesTheOrder() throws Exception {
        PayData d = payAsPlayer(0, "6");
        WeChatAppStandIn.paid = true;
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        String success = heard("PayListener.onSuccess");
        // The SDK order number is the second comma-separated field of the recorded call.
        String sdkOrder = success.split(", ")[1];
        assertEquals("PayListener.onSuccess[" + d.orderNum + ", " + sdkOrder + ", PAY_WEIXIN]", success);
        // markPaid makes the server report the order as paid, so the PayIndentDialog query
        // confirms it.
        server.markPaid(sdkOrder);
        click("PayIndentDialog", "tv_confirm");
        heard("PayFinishListener.onFinish");
        await("paid toast", () -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        // the player's answer reaches the event upload with the way they paid
        JSONObject answer = await("app_pay_user_ok", () -> server.events().stream()
                .flatMap(json -> JSON.parseArray(json).stream())
                .flatMap(group -> ((JSONObject) group).getJSONArray("events").stream())
                .map(e -> (JSONObject) e).filter(e -> "app_pay_user_ok".equals(e.getString("event")))
                .findFirst().orElse(null));
        // The event's pay_type property carries the Chinese label for WeChat.
        assertEquals("微信", answer.getJSONObject("properties").getString("pay_type"));
    }

    @Test
    public void aliPayPaidSucceeds() throws Exception {
        PayData d = payAsPlayer(0, "6");
        PayTask.paid = true;
        click("PayDialog", "rl_alipay");
        // No entry Activity round trip is needed here, unlike WeChat: the success is heard
        // straight after the tap.
        click("PayDialog", "bt_gopay");
        String success = heard("PayListener.onSuccess");
        assertTrue(success, success.startsWith("PayListener.onSuccess[" + d.orderNum + ", SO") && success.endsWith(", PAY_ALIPAY]"));
    }

    @Test
    public void coinPayIsPaidFromTheBalance() throws Exception {
        PayData d = payAsPlayer(100, "6");
        click("PayDialog", "rl_awcoin");
        click("PayDialog", "bt_gopay");
        // An order of 6 costs 60 coins, so coins run at 10 per yuan.
        shows("PayConfirmDialog", "bt_gopay", "确认支付（60i币）");
        click("PayConfirmDialog", "bt_gopay");
        String success = heard("PayListener.onSuccess");
        assertTrue(success, success.startsWith("PayListener.onSuccess[" + d.orderNum + ", SO") && success.endsWith(", PAY_PC]"));
        heard("PayFinishListener.onFinish");
        // The server balance drops from 100 by 60 to 40.
        assertEquals(40, platform().getIntValue("balance"));
    }

    @Test
    public void coinsChosenBeforeButNotOfferedNowPayByWeChat() throws Exception {
        payAsPlayer(100, "6");
        // Coins are chosen and the dialog closed, so coins are the last pay type used.
        click("PayDialog", "rl_awcoin");
        click("PayDialog", "iv_close");
        // a player with no coins is not offered them
        platform().put("balance", 0);
        AwSDK.getInstance().logout();
        // Callbacks from the first player are dropped so the next checks see only this order.
        heard.clear();
        loginNewUser("payer02");
        // Waits until the new recharge settings say no coins are shown before paying.
        await("recharge settings", () -> RechargeDialog.showPlatformCoin == 0 ? true : null);
        PayData d = order("6");
        AwSDK.getInstance().pay(d);
        shows("PayDialog", "aw_coin_balance", "（余额0）");
        assertEquals(View.GONE, view("PayDialog", "rl_awcoin").getVisibility());
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        // With the coin row hidden, the earlier coin choice is dropped and the payment goes
        // through WeChat.
        assertTrue(heard("PayListener.onFail").endsWith(", PAY_WEIXIN, unpaid]"));
    }

    @Test
    public void payBeforeLoginTakesTheLoginPath() throws Exception {
        initSdk();
        AwSDK.getInstance().startLogin();
        dialog("LoginDialog");
        AwSDK.getInstance().pay(order("6"));
        // Paying while logged out reaches the game as logout type 2, and no PayDialog opens.
        assertEquals("LoginListener.onLogout[2]", heard("LoginListener.onLogout"));
        assertNull(shown("PayDialog"));
    }

    @Test
    public void realNameRequiredShowsTheAuthDialogThenThePayResumes() throws Exception {
        PayData d = payAsPlayer(100, "6");
        // A 407 from unifiedOrder asks for real-name verification; the error is cleared before
        // submitting, so the resumed order succeeds.
        server.setError("Pay/unifiedOrder", 407);
        click("PayDialog", "rl_awcoin");
        click("PayDialog", "bt_gopay");
        click("PayConfirmDialog", "bt_gopay");
        type("RealNameAuthDialog", "et_name", "张三");
        type("RealNameAuthDialog", "et_idcard", "110101199003070011");
        server.setError("Pay/unifiedOrder", 0);
        click("RealNameAuthDialog", "tv_certification");
        String success = heard("PayListener.onSuccess");
        assertTrue(success, success.startsWith("PayListener.onSuccess[" + d.orderNum + ", SO"));
    }

    @Test
    public void tooLittleBalanceOr409OpensTheRechargeDialog() throws Exception {
        openRecharge();
        // 10 coins are fewer than the 60 needed, so RechargeDialog opens instead of the confirm
        // dialog.
        dialog("RechargeDialog");
        assertNull(shown("PayConfirmDialog"));
        click("RechargeDialog", "iv_close");
        click("PayDialog", "iv_close");

        // the dialog saw enough coins, the server says not
        platform().put("balance", 100);
        AwSDK.getInstance().pay(order("6"));
        shows("PayDialog", "aw_coin_balance", "（余额100）");
        // The dialog still believes the balance is 100, so confirm is offered; the server now has
        // only 10 and refuses, which opens RechargeDialog.
        platform().put("balance", 10);
        click("PayDialog", "rl_awcoin");
        click("PayDialog", "bt_gopay");
        click("PayConfirmDialog", "bt_gopay");
        dialog("RechargeDialog");
    }

    @Test
    public void chosenCouponChangesTheAmountToPay() throws Exception {
        PayData d = payAsPlayer(0, "32.8");
        shows("PayDialog", "cash_coupon_num", "1张可用 >");
        click("PayDialog", "rl_cash_coupon");
        pickFirstCoupon();
        // The coupon takes 5 off: 32.8 − 5 = 27.8 to pay, with 32.8 kept in original_amount.
        shows("PayDialog", "cash_coupon_num", "-￥5 >");
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        assertEquals("27.8", d.amount);
        assertEquals("32.8", d.original_amount);
        assertEquals("CASH5", d.getCoupon().cdkey);
    }

    @Test
    public void aScrolledCouponListShowsNoDetailsOfAnotherCoupon() throws Exception {
        JSONArray coupons = server.data().getJSONArray("coupons");
        for (int i = 0; i < 5; i++) {
            coupons.add(coupons.get(0));
        }
        // Five copies of the first coupon plus one coupon with no amount, name or time make seven
        // usable coupons.
        coupons.add(new JSONObject().fluentPut("id", "9").fluentPut("cdkey", "BARE").fluentPut("type", "PLATFORM"));
        payAsPlayer(0, "30");
        shows("PayDialog", "cash_coupon_num", "7张可用 >");
        click("PayDialog", "rl_cash_coupon");
        RecyclerView list = view("CashCouponDialog", "recyclerView");
        await("coupon items", () -> list.getChildCount() > 0 ? true : null);
        // Scrolling far down makes rows be rebound, so the bare coupon at position 6 gets a reused
        // view.
        list.scrollBy(0, 10000);
        View bare = await("last coupon", () -> list.getLayoutManager().findViewByPosition(6));
        for (String id : new String[]{"cash_coupon_num", "cash_coupon_name", "cash_coupon_time"}) {
            // Each text field of the bare coupon must be empty, not left over from another
            // coupon's binding.
            assertEquals(id, "", bare.<TextView>findViewById(ResourceUtil.getId(activity, id)).getText().toString());
        }
    }

    private void pickFirstCoupon() throws InterruptedException {
        RecyclerView list = view("CashCouponDialog", "recyclerView");
        View item = await("coupon item", () -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
        TextView name = item.findViewById(ResourceUtil.getId(activity, "cash_coupon_name"));
        // Both coupon lists that use this helper must start with this coupon.
        assertEquals("满30-5代金券", name.getText().toString());
        item.findViewById(ResourceUtil.getId(activity, "rl_coupon")).performClick();
    }

    /** A player with 10 coins pays 6 by coins, which is too few: the recharge dialog opens. */
    private void openRecharge() throws Exception {
        // Set before payAsPlayer so it is in place when the SDK initialises and loads settings.
        platform().put("is_pay_platform_coin", 1);
        payAsPlayer(10, "6");
        click("PayDialog", "rl_awcoin");
        click("PayDialog", "bt_gopay");
    }

    @Test
    public void rechargeDialogPaysForCoinsAndTheBalanceIsRefreshed() throws Exception {
        openRecharge();
        // typed amount: coupons for it, a chosen one lowers the price
        type("RechargeDialog", "et_money", "3000");
        // 3000 coins at 10 per yuan cost ￥300, and two coupons fit that amount.
        shows("RechargeDialog", "tv_send", "2张可用 >");
        shows("RechargeDialog", "tv_register", "确认充值￥300");
        // et_verify opens the coupon list in this dialog.
        click("RechargeDialog", "et_verify");
        pickFirstCoupon();
        // 300 − 5 = 295 once the coupon is chosen.
        shows("RechargeDialog", "tv_register", "确认充值￥295");
        // preset amount: the coupon is dropped
        click("RechargeDialog", "btn_1");
        shows("RechargeDialog", "tv_send", "暂无可用代金券 >");
        shows("RechargeDialog", "tv_register", "确认充值￥3");
        WeChatAppStandIn.paid = true;
        click("RechargeDialog", "tv_register");
        weChatAnswers();
        // The balance is refreshed from 10 to 40, that is 30 recharged coins.
        shows("PayDialog", "aw_coin_balance", "（余额40）");
    }

    @Test
    public void rechargeCouponPaysTheShownPriceAndTakesACouponWithTheAmountCleared() throws Exception {
        openRecharge();
        type("RechargeDialog", "et_money", "3000");
        shows("RechargeDialog", "tv_send", "2张可用 >");
        // With the amount cleared, a chosen coupon leaves the button without a price.
        type("RechargeDialog", "et_money", "");
        click("RechargeDialog", "et_verify");
        pickFirstCoupon();
        shows("RechargeDialog", "tv_register", "确认充值");
        // 328 coins cost ￥32.8; one coupon fits and takes it to ￥27.8.
        type("RechargeDialog", "et_money", "328");
        shows("RechargeDialog", "tv_send", "1张可用 >");
        click("RechargeDialog", "et_verify");
        pickFirstCoupon();
        shows("RechargeDialog", "tv_register", "确认充值￥27.8");
        click("RechargeDialog", "tv_register");
        weChatAnswers();
        // The WeChat order is for the shown price after the coupon.
        assertEquals("27.8", WeChatPay.currentPayData.amount);
    }

    @Test
    public void coinRechargeNeedingRealNameShowsTheAuthDialogThenThePayResumes() throws Exception {
        openRecharge();
        click("RechargeDialog", "btn_1");
        // The 407 is set only after RechargeDialog is open, so it hits the recharge order.
        server.setError("Pay/unifiedOrder", 407);
        click("RechargeDialog", "tv_register");
        type("RealNameAuthDialog", "et_name", "张三");
        type("RealNameAuthDialog", "et_idcard", "110101199003070011");
        server.setError("Pay/unifiedOrder", 0);
        WeChatAppStandIn.paid = true;
        click("RealNameAuthDialog", "tv_certification");
        weChatAnswers();
        // After verification the recharge goes through and the balance reads 40.
        shows("PayDialog", "aw_coin_balance", "（余额40）");
    }

    @Test
    public void h5CoinRechargePaysAndReloadsThePage() throws Exception {
        initSdk();
        loginNewUser("h5payer01");
        WebView page = new WebView(activity);
        page.loadUrl(server.baseUrl() + "h5/user?token=t");
        // The SDK reloads this WebView after an H5 recharge; it is cleared at the end because
        // FloatBallHelper is shared.
        FloatBallHelper.get().webView = page;
        WeChatAppStandIn.paid = true;
        // the page calls the bridge on the WebView's own thread
        Thread js = new Thread(() -> new JsBridge(activity).awCoinRecharge("{\"amount\":\"3\",\"goodsName\":\"平台币30\","
                + "\"goodsId\":\"pc_30\",\"orderNum\":\"h5order1\",\"payType\":\"PAY_WEIXIN\"}"));
        js.start();
        js.join();
        weChatAnswers();
        // The reload URL gains a redirect to the coin page.
        await("reload", () -> shadowOf(page).getLastLoadedUrl().endsWith("&redirect=platformCoin") ? true : null);
        // An H5 recharge does not call the game's PayListener.
        assertTrue(heard.stream().noneMatch(s -> s.startsWith("PayListener")));
        FloatBallHelper.get().webView = null;
    }

    @Test
    public void pendingWeChatOrderIsQueriedAgainOnResume() throws Exception {
        // pending orders are kept for channel attribution
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("AW_SDK_CHANNEL_TYPE", "toutiao");
        // Sets the channel's callback setting to SDK in the server config, which this test needs
        // for the pending order to be kept and reported.
        server.data().getJSONObject("config").getJSONObject("toutiao").put("callback", "SDK");
        payAsPlayer(0, "6");
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        String sdkOrder = heard("PayListener.onFail").split(", ")[1];
        // The unpaid WeChat order is stored locally as the pending order.
        assertEquals(sdkOrder, MMKVUtils.getPayIndent().getSdkOrderNum());
        AwSDK.getInstance().onResume(activity);
        // The first resume queries the unpaid order once and keeps it.
        await("queried", () -> MMKVUtils.getPayIndent().getQueryNum() == 1 ? true : null);
        server.markPaid(sdkOrder);
        AwSDK.getInstance().onResume(activity);
        // Once paid, the next resume reports the purchase to AppLog and removes the pending order.
        await("reported", () -> MMKVUtils.getPayIndent() == null ? true : null);
        assertTrue(AppLog.events.toString(), AppLog.events.contains("onEventPurchase  钻石 g1 0 wechat ¥ true 6"));
    }

    @Test
    public void indentCheckPassesOrAsksForRealName() throws Exception {
        initSdk();
        loginNewUser("checker01");
        AwSDK.getInstance().indentCheck("6", hear(IndentCheckListener.class));
        heard("IndentCheckListener.onSuccess");
        // A 407 from CanPay makes indentCheck show RealNameAuthDialog and leave the listener
        // uncalled.
        server.setError("CanPay/unifiedOrder", 407);
        heard.clear();
        AwSDK.getInstance().indentCheck("6", hear(IndentCheckListener.class));
        dialog("RealNameAuthDialog");
        assertTrue(heard.isEmpty());
    }

    @Test
    public void queryGameIndentAnswersPaidNotPaidOrZero() throws Exception {
        AwSDK.getInstance().queryGameIndent("x", hear(GameIndentListener.class));
        // Queried before any init or login, an order answers 0.
        assertEquals("GameIndentListener.onResult[0]", heard("GameIndentListener"));
        PayData d = payAsPlayer(0, "6");
        click("PayDialog", "bt_gopay");
        weChatAnswers();
        String sdkOrder = heard("PayListener.onFail").split(", ")[1];
        heard.clear();
        AwSDK.getInstance().queryGameIndent(d.orderNum, hear(GameIndentListener.class));
        // An unpaid order answers 2, a paid one 1, and an unknown one 0.
        assertEquals("GameIndentListener.onResult[2]", heard("GameIndentListener"));
        server.markPaid(sdkOrder);
        heard.clear();
        AwSDK.getInstance().queryGameIndent(d.orderNum, hear(GameIndentListener.class));
        assertEquals("GameIndentListener.onResult[1]", heard("GameIndentListener"));
        heard.clear();
        AwSDK.getInstance().queryGameIndent("no-such-order", hear(GameIndentListener.class));
        assertEquals("GameIndentListener.onResult[0]", heard("GameIndentListener"));
    }

    @Test
    public void bindWeChatAuthorisesAndReportsTheWeChatInfo() throws Exception {
        initSdk();
        loginNewUser("binder01");
        AwSDK.getInstance().bindWeChat(hear(BindWeChatListener.class));
        // Binding goes through the same WeChat entry Activity round trip as login and pay.
        weChatAnswers();
        heard("BindWeChatListener.bindSuccess");
        assertEquals(ResourceUtil.getString("aw_bind_success"), ShadowToast.getTextOfLatestToast());
    }
}
