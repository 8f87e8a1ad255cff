/*
 * Tests the channel plug-in's adapters from the QuickSDK host's side. Each test acts as the host:
 * it registers recording notifiers on QuickSDK, drives SdkAdapter, UserAdapter and PayAdapter, and
 * asserts on the "Interface.method[args]" strings collected in heard. The helpers build on each
 * other: hostInits taps agree on the privacy dialog, hostLogsIn builds on hostInits, and
 * roleReport and hostPays expect a logged-in host. Role reports are read from the socket server's
 * last data for command 202. A payment finishes when the next started WXEntryActivity intent is
 * handed back to the SDK.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.SdkTestBase;

/**
 * 从宿主一侧：本测试是 QuickSDK 宿主，经 stubs 里的 QuickSDK 替身收下插件的通知；插件驱动 AwSDK。
 */
public class QuickSdkHostTest extends SdkTestBase {

    @Before
    public void hostStarts() {
        // 配置要求隐私协议弹窗，并开游客自动登录（登录不经界面）
        JSONObject config = server.data().getJSONObject("config");
        // Every test that inits relies on PrivacyAgreementDialog showing, since hostInits and the
        // reject test tap its buttons.
        config.put("is_privacy_modal", 1);
        // hostLogsIn only waits for a LoginNotifier call and taps nothing, so login must finish
        // without a screen.
        config.getJSONObject("switch_data").put("is_fast_login", 1);
        UserAdapter.getInstance().logoutSuccessed(); // 插件的进程级状态回到启动前
        // Each notifier is a recording proxy from hear, so notices arrive as strings such as
        // "InitNotifier.onSuccess[]".
        QuickSDK.getInstance().setInitNotifier(hear(InitNotifier.class)).setLoginNotifier(hear(LoginNotifier.class))
                .setLogoutNotifier(hear(LogoutNotifier.class)).setPayNotifier(hear(PayNotifier.class))
                .setExitNotifier(hear(ExitNotifier.class));
    }

    @Test
    public void initSucceedsOnceThePlayerAgreesToThePrivacyTerms() throws Exception {
        // heard returns the first recorded call starting with "InitNotifier.", so an onFailed
        // would fail this equality rather than time out.
        assertEquals("InitNotifier.onSuccess[]", hostInits());
    }

    @Test
    public void rejectingThePrivacyTermsReachesTheExitNotifierAndNotTheInitNotifier() throws Exception {
        SdkAdapter.getInstance().init(activity);
        click("PrivacyAgreementDialog", "tv_reject");
        heard("ExitNotifier."); // SDK 的退出排在 2 秒后，测试在此之前结束
        // Comparing the whole list, not just a prefix, also checks that no InitNotifier call was
        // recorded.
        assertEquals(List.of("ExitNotifier.onSuccess[]"), heard);
    }

    @Test
    public void loginReachesTheLoginNotifierWithTheUserTheServerChecked() throws Exception {
        String login = hostLogsIn();
        // The recorded argument is the UserInfo's toString, so it must read the same as the
        // adapter's current user info.
        assertEquals("LoginNotifier.onSuccess[" + UserAdapter.getInstance().getUserInfo(activity) + "]", login);
        // The UID handed to the host equals the account that MMKVUtils stored after the server
        // checked the login.
        assertEquals(MMKVUtils.getUserInfo().account, UserAdapter.getInstance().getUserInfo(activity).getUID());
    }

    @Test
    public void logoutReachesTheLogoutNotifier() throws Exception {
        hostLogsIn();
        UserAdapter.getInstance().logout(activity);
        // If no LogoutNotifier.onSuccess is recorded within await's limit, this fails with an
        // AssertionError.
        heard("LogoutNotifier.onSuccess");
    }

    @Test
    public void roleInfoIsReportedAsEnteringTheServerThenAsLevelUp() throws Exception {
        hostLogsIn();
        JSONObject first = roleReport();
        // The first report after login for this role is entersvr; the next one with the same role
        // is levelup.
        assertEquals("entersvr", first.getString("eventtype"));
        assertEquals(12, first.getIntValue("level"));
        assertEquals("勇者", first.getString("nickname"));
        // ext arrives as a JSON string nested inside the report, so it is parsed a second time.
        assertEquals("一区", JSON.parseObject(first.getString("ext")).getString("server_name"));
        assertEquals("levelup", roleReport().getString("eventtype"));
    }

    @Test
    public void payReachesThePayNotifierUnpaidUntilTheWeChatStandInPays() throws Exception {
        hostLogsIn();
        PackageInfo weChat = new PackageInfo(); // 装上微信（替身）
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // The package manager now lists WeChat, so the pay dialog's default WeChat route can
        // start.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // With WeChatAppStandIn.paid false, the recorded call is onFailed with arguments cp1,
        // "unpaid" and an empty string.
        assertEquals("PayNotifier.onFailed[cp1, unpaid, ]", hostPays("cp1"));
        WeChatAppStandIn.paid = true;
        try {
            assertEquals("PayNotifier.onSuccess[, cp2, ext-cp2]", hostPays("cp2"));
        } finally {
            // paid is a static flag, so it is reset even if the assertion fails; resetProcessState
            // clears it as well.
            WeChatAppStandIn.paid = false;
        }
    }

    @Test
    public void confirmedExitReachesTheExitNotifierBeforeTheProcessEnds() throws Exception {
        hostInits();
        // 宿主在退出通知里结束进程：抛出即停在 SDK 的 System.exit 之前
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Throwing here stops control before the SDK's System.exit, which follows this
                // notice.
                throw new HostExits();
            }

            @Override
            public void onFailed(String message, String trace) {
            }
        });
        SdkAdapter.getInstance().exit(activity);
        // This passes only if the throw propagates out of performClick synchronously, inside
        // click.
        assertThrows(HostExits.class, () -> click("ExitGameDialog", "tv_confirm"));
    }

    /**
     * A private type, so assertThrows matches this throw and no other RuntimeException from the
     * SDK.
     */
    private static class HostExits extends RuntimeException {
    }

    private String hostInits() throws Exception {
        SdkAdapter.getInstance().init(activity);
        click("PrivacyAgreementDialog", "tv_agree");
        return heard("InitNotifier.");
    }

    private String hostLogsIn() throws Exception {
        hostInits();
        // Cleared so that later checks of heard and failure messages only show what happened from
        // login onward.
        heard.clear();
        UserAdapter.getInstance().login(activity);
        return heard("LoginNotifier.");
    }

    /**
     * A fixed role whose level "12", name and server name are the values the role-report
     * assertions expect.
     */
    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("一区");
        role.setGameRoleID("r1");
        role.setGameRoleName("勇者");
        role.setGameUserLevel("12");
        role.setRoleCreateTime("1700000000");
        role.setGameRolePower("900");
        return role;
    }

    // 宿主设置角色，等长连接替身收到下一条角色上报（cmd 202）
    private JSONObject roleReport() throws Exception {
        // A new report is recognised only by its text differing from the one already stored for
        // command 202.
        String before = socketServer.lastData.get(202);
        // Setting the role info makes the SDK send the next report; the await below returns null
        // until different data arrives.
        UserAdapter.getInstance().setGameRoleInfo(activity, role(), false);
        return await("role report", () -> {
            String data = socketServer.lastData.get(202);
            return data == null || data.equals(before) ? null : JSON.parseObject(data);
        });
    }

    // 宿主下单，玩家在支付弹窗点去支付（默认微信），微信替身的回答经 WXEntryActivity 回到 SDK
    private String hostPays(String cpOrderID) throws Exception {
        // heard returns the first match, so clearing is needed for a second payment to be matched
        // instead of the first.
        heard.clear();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); // 过防连点间隔
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrderID);
        order.setGoodsID("gem60");
        order.setGoodsName("60 宝石");
        order.setCount(60);
        order.setAmount(6);
        order.setExtrasParams("ext-" + cpOrderID);
        // The order carries the cpOrderID and "ext-" extras that appear in the
        // PayNotifier.onSuccess arguments.
        PayAdapter.getInstance().pay(activity, order, role());
        click("PayDialog", "bt_gopay");
        Intent answer = await("WeChat answer", () -> {
            // Each poll takes one started intent, so started intents that are not WXEntryActivity
            // are dropped until one is.
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity") ? started : null;
        });
        // Creating WXEntryActivity with that intent delivers WeChat's answer to the SDK, which
        // then notifies the host.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        return heard("PayNotifier.");
    }
}
