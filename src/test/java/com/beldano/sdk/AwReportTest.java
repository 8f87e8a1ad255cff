/*
 * Checks how the SDK reports what players do: to the attribution library picked by the
 * AW_SDK_CHANNEL_TYPE metadata, to the socket server for role reports, and through a locally
 * stored event queue that is uploaded to the HTTP server. Each channel test compares, in order,
 * the calls recorded in GDTAction.actions, AppLog.events and BaiduAction.actions, and checks that
 * the other channels' lists stay empty. The config's toutiao.callback and report block decide
 * whether the client reports at all and which accounts are sampled out. The event tests read the
 * stored queue through MMKVUtils and the uploaded bodies through the server.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.action.BaiduAction;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.sdk.LoginApi;
import sdk.channel.ChannelReporter;
import testsupport.SdkTestBase;

public class AwReportTest extends SdkTestBase {

    /**
     * ChannelReporter's switches are static and survive from one test to the next in the same JVM,
     * so they are put back to one known state here.
     */
    @Before
    public void freshReportState() {
        ChannelReporter.enabled = true;
        ChannelReporter.appStartLogged = ChannelReporter.reportRegisterAllowed = false;
        ChannelReporter.reportPayAllowed = true;
    }

    /**
     * Takes key and value pairs. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, for example three arguments read index 3.
     */
    private void meta(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString(keyValues[i], keyValues[i + 1]);
        }
    }

    private JSONObject config() {
        return server.data().getJSONObject("config");
    }

    /** toutiao.callback "API" leaves attribution to the server; anything else has the client report. */
    private void clientReports(int activate, int reg, int pay) {
        config().getJSONObject("toutiao").put("callback", "SDK");
        // Each of activate, reg and pay takes a sampling threshold. With 0 every account is kept,
        // which the tencent and baidu tests rely on when they expect a registration.
        config().put("report", new JSONObject().fluentPut("activate", activate).fluentPut("reg", reg)
                .fluentPut("pay", pay).fluentPut("since_return_period", 30));
    }

    @Test
    public void tencentChannelGetsAppStartLoginRegisterAndPurchase() throws Exception {
        // The recorded init entry shows these values in the order action set id, app id, channel
        // id.
        meta("AW_SDK_CHANNEL_TYPE", "tencent", "AW_CHANNEL_ID", "77", "AW_CHANNEL_APP_ID", "1110", "AW_USER_ACTION_SET_ID", "2220");
        clientReports(0, 0, 0);
        // A package named com.tencent.mm makes WeChat appear installed, so the pay dialog can go
        // through it; the purchase is then recorded with "wechat" as its method.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        initSdk();
        // START_APP is logged asynchronously. Waiting for it keeps it ahead of the login entries,
        // as the order check expects.
        await("START_APP", () -> GDTAction.actions.contains("START_APP") ? true : null);
        loginNewUser("player01");

        WeChatAppStandIn.paid = true;
        PayData pay = new PayData();
        pay.goodsType = "gem";
        pay.goodsName = "Gems";
        pay.goodsId = "g6";
        pay.goodsNum = 1;
        // The amount "6" appears as 600 in the recorded purchase, so the report gives the amount
        // in hundredths of the unit.
        pay.amount = pay.original_amount = "6";
        pay.amount_unit = "元";
        pay.orderNum = "game-order-1";
        AwSDK.getInstance().pay(pay);
        click("PayDialog", "bt_gopay");
        // The intent the SDK starts toward WeChat is fed to WXEntryActivity as WeChat's reply,
        // which is how the payment result reaches PayListener.
        Intent answer = await("WeChat's answer", () -> shadowOf(activity).getNextStartedActivity());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        heard("PayListener.onSuccess");
        // A new user yields both a LOGIN and a REGISTER, each followed by setUserUniqueId with the
        // account name.
        assertEquals(List.of("init 2220 1110 77", "START_APP", "LOGIN LOGIN_USER true", "setUserUniqueId player01",
                "REGISTER LOGIN_USER true", "setUserUniqueId player01", "PURCHASE gem Gems g6 1 wechat 元 600 true"), GDTAction.actions);
        assertEquals(List.of(), AppLog.events);
        assertEquals(List.of(), BaiduAction.actions);
    }

    @Test
    public void toutiaoChannelReportsRegistrationsOnlyForAccountsAboveTheSampling() throws Exception {
        meta("AW_SDK_CHANNEL_TYPE", "toutiao", "AW_CHANNEL_ID", "77", "AW_CHANNEL_APP_ID", "1110");
        clientReports(0, 50, 0); // accounts ending 00..49 are left out of registration reports
        initSdk();
        // player49 ends in 49, below the threshold of 50, so only its login is recorded. player50
        // is then registered directly and gets both a login and a register.
        loginNewUser("player49");
        LoginApi.registerAccount("player50", MD5Util.md5Encode("pw123456"), null, null, "LOGIN_USER", false);
        // Four entries are expected: init, two logins and the single register for player50.
        await("second login", () -> AppLog.events.size() == 4 ? true : null);
        assertEquals(List.of("init 1110 77", "onEventLogin LOGIN_USER true", "onEventLogin LOGIN_USER true",
                "onEventRegister LOGIN_USER true"), AppLog.events);
        assertEquals(List.of(), GDTAction.actions);
    }

    @Test
    public void baiduChannelGetsThePhonePermissionAndRegistrationsButNoLogins() throws Exception {
        meta("AW_SDK_CHANNEL_TYPE", "baidu", "AW_CHANNEL_ID", "77", "AW_CHANNEL_APP_ID", "1110", "AW_USER_ACTION_SET_ID", "secret");
        clientReports(0, 0, 0);
        initSdk();
        loginNewUser("player01");
        // The permission answer is logged with request code 1024 and result 0, and only REGISTER
        // follows, even though the player logged in.
        assertEquals(List.of("init 1110 secret", "onRequestPermissionsResult 1024 [android.permission.READ_PHONE_STATE] [0]",
                "REGISTER"), BaiduAction.actions);
    }

    @Test
    public void roleReportsCarryTheServerAndRoleTheGameGives() throws Exception {
        initSdk(); // the config turns role reports on
        loginNewUser("player01");
        GameReportData role = new GameReportData();
        role.reportType = "levelup";
        role.serverId = "s7";
        role.roleId = "r9";
        AwSDK.getInstance().gameReport(role);
        // The socket server's latest data under key 202 is polled until it holds the levelup
        // report, then parsed as JSON.
        JSONObject sent = await("the role report", () -> {
            String data = socketServer.lastData.get(202);
            return data != null && data.contains("levelup") ? JSON.parseObject(data) : null;
        });
        // The game's serverId and roleId leave the SDK under the lowercase keys serverid and
        // roleid.
        assertEquals("s7", sent.getString("serverid"));
        assertEquals("r9", sent.getString("roleid"));
    }

    /**
     * True when any stored group holds an event with this name. A missing list counts as no
     * events.
     */
    private boolean stored(String event) {
        List<EventData> groups = MMKVUtils.getLocalEventList();
        return groups != null && groups.stream().anyMatch(g -> g.events.stream().anyMatch(e -> e.event.equals(event)));
    }

    private String uploaded(String event) {
        // Matches the name as a quoted JSON string, so a longer event name that contains it does
        // not match. It returns null when nothing matches, which keeps await polling.
        return server.events().stream().filter(body -> body.contains("\"" + event + "\"")).findFirst().orElse(null);
    }

    @Test
    public void savedEventsAreUploadedSignedInOneBatchAndThenRemoved() throws Exception {
        initSdk();
        await("the start-up event uploaded", () -> uploaded("sys.startup"));
        await("and removed", () -> stored("sys.startup") ? null : true); // a save while the SDK removes sent events is lost
        MMKVUtils.saveEventData("game_level_up");
        MMKVUtils.saveEventData("game_boss_won");
        // Both saved events are expected in the same body, which shows they went up in one batch.
        String batch = await("upload", () -> uploaded("game_level_up"));
        assertTrue(batch, batch.contains("\"game_boss_won\""));
        await("removed", () -> stored("game_level_up") || stored("game_boss_won") ? null : true);
    }

    @Test
    public void withoutEventSettingsInTheConfigNothingIsUploaded() throws Exception {
        // Without the dc block the SDK uploads nothing, so events stay in the local store.
        config().remove("dc");
        initSdk();
        MMKVUtils.saveEventData("game_level_up");
        Thread.sleep(3500); // one upload period
        assertEquals(List.of(), server.events());
        // Both the start-up event and the game's event are still stored.
        assertTrue(stored("sys.startup") && stored("game_level_up"));
    }

    @Test
    public void anUncaughtExceptionRightAfterATapIsStoredAsAnEventBeforeTheExit() throws Exception {
        config().remove("dc"); // keeps the event here instead of uploading it
        initSdk(); // the SDK takes over uncaught exceptions
        AwSDK.getInstance().exit(activity, hear(ExitListener.class)); // the player opens the exit dialog just before
        dialog("ExitGameDialog");
        // init with a null activity throws NullPointerException on this thread, and the exception
        // is left to the SDK's uncaught-exception handler.
        Thread game = new Thread(() -> AwSDK.getInstance().init(null, null), "game");
        List<String> stopped = new ArrayList<>();
        PrintStream log = ShadowLog.stream;
        // after the event the handler sleeps, then ends the process; a cut-short sleep is logged, and that log stops it
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only the game thread's interrupted-sleep line counts. Throwing here ends that
                // thread before it reaches the process exit.
                if (Thread.currentThread() == game && line.contains("sleep interrupted")) {
                    stopped.add(line);
                    throw new IllegalStateException("stopped before System.exit");
                }
            }
        };
        try {
            game.start();
            await("crash event", () -> stored("sys.exception") ? true : null);
            // The first frame below Thread's own frames must be CrashHandler, which shows the game
            // thread is sleeping inside the handler.
            await("the wait before the exit", () -> game.getState() == Thread.State.TIMED_WAITING
                    && Arrays.stream(game.getStackTrace()).map(StackTraceElement::getClassName)
                    .filter(c -> !c.equals(Thread.class.getName())).findFirst().orElse("").equals(CrashHandler.class.getName()) ? true : null);
        } finally {
            // Tries up to 100 times with a 100 ms join each, so about ten seconds at most, and
            // then restores the log stream whether or not the thread ended.
            for (int i = 0; i < 100 && game.isAlive(); i++) { // an interrupt only ends the sleep
                game.interrupt();
                game.join(100);
            }
            ShadowLog.stream = log;
        }
        // Exactly one cut-short sleep shows the handler was stopped once and never went on to
        // exit.
        assertEquals(1, stopped.size());
        EventData.EventsBean crash = MMKVUtils.getLocalEventList().stream().flatMap(g -> g.events.stream())
                .filter(e -> e.event.equals("sys.exception")).findFirst().get();
        // The stored crash is typed "system", and its content holds the exception's name.
        assertEquals("system", crash.properties.get("type"));
        assertTrue(String.valueOf(crash.properties.get("content")).contains("NullPointerException"));
    }
}
