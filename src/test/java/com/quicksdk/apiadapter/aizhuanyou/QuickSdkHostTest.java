package com.quicksdk.apiadapter.aizhuanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.AwDialog;
import app.coin.CoinState;
import app.dialog.SplashAdDialog;
import app.sdk.LoginManager;
import app.socket.SocketManager;
import app.socket.SocketReporter;
import sdk.channel.AwSdkFacade;
import standin.SdkHttpServer;
import standin.SdkSocketServer;

/**
 * 从宿主一侧：本测试是 QuickSDK 宿主，经 stubs 里的 QuickSDK 替身收下插件的通知；插件驱动 AwSDK，
 * 对端是 stubs/standin 的 HTTP 与长连接替身服务。
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkHostTest {
    private static final String APP_KEY = "quick-app-key";
    private static SdkHttpServer server;
    private static SdkSocketServer socketServer;
    private final List<String> heard = new CopyOnWriteArrayList<>(); // 宿主各通知收到的调用
    private Activity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        server = SdkHttpServer.start(APP_KEY);
        // 配置要求隐私协议弹窗，并开游客自动登录（登录不经界面）
        Field data = SdkHttpServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JSONObject config = ((JSONObject) data.get(server)).getJSONObject("config");
        config.put("is_privacy_modal", 1);
        config.getJSONObject("switch_data").put("is_fast_login", 1);
        socketServer = SdkSocketServer.start();
        SocketManager.host = "127.0.0.1";
    }

    @AfterClass
    public static void stopServers() {
        SocketReporter.disconnect();
        socketServer.close();
        server.stop();
    }

    @Before
    public void hostStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AW_BASE_URL", server.baseUrl());
        meta.putString("AW_APP_ID", "1001");
        meta.putString("AW_APP_KEY", APP_KEY);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(PermissionsUtil.PERMISSIONS_ALL);
        // 每个测试是宿主进程的一次新启动：SDK 与插件的进程级状态回到启动前
        AwSdkFacade.sdkInitialized = false;
        AwSdkFacade.activityInitialized = false;
        SplashAdDialog.splashClosed = false;
        SplashAdDialog.splashShowing = SplashAdDialog.splashFinished = SplashAdDialog.splashLoaded = false;
        PermissionsUtil.hasPermission = false;
        SocketReporter.initialized = SocketReporter.userReady = false;
        LoginManager.isLoggedIn = false;
        ClickUtils.lastClickTime = 0;
        CoinState.getAllDialogs().clear();
        MMKVUtils.saveSdkConfig(null);
        MMKVUtils.logOut();
        UserAdapter.getInstance().logoutSuccessed();
        QuickSDK.getInstance().setInitNotifier(hear(InitNotifier.class)).setLoginNotifier(hear(LoginNotifier.class))
                .setLogoutNotifier(hear(LogoutNotifier.class)).setPayNotifier(hear(PayNotifier.class))
                .setExitNotifier(hear(ExitNotifier.class));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initSucceedsOnceThePlayerAgreesToThePrivacyTerms() throws Exception {
        assertEquals("InitNotifier.onSuccess[]", hostInits());
    }

    @Test
    public void rejectingThePrivacyTermsReachesTheExitNotifierAndNotTheInitNotifier() throws Exception {
        SdkAdapter.getInstance().init(activity);
        click("AgreementDialog2", "tv_reject");
        heard("ExitNotifier."); // SDK 的退出排在 2 秒后，测试在此之前结束
        assertEquals(List.of("ExitNotifier.onSuccess[]"), heard);
    }

    @Test
    public void loginReachesTheLoginNotifierWithTheUserTheServerChecked() throws Exception {
        String login = hostLogsIn();
        assertEquals("LoginNotifier.onSuccess[" + MMKVUtils.getUserInfo().account + "]", login);
    }

    @Test
    public void logoutReachesTheLogoutNotifier() throws Exception {
        hostLogsIn();
        UserAdapter.getInstance().logout(activity);
        heard("LogoutNotifier.onSuccess");
    }

    @Test
    public void roleInfoIsReportedAsEnteringTheServerThenAsLevelUp() throws Exception {
        hostLogsIn();
        JSONObject first = roleReport();
        assertEquals("entersvr", first.getString("eventtype"));
        assertEquals(12, first.getIntValue("level"));
        assertEquals("勇者", first.getString("nickname"));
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
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertEquals("PayNotifier.onFailed[cp1, unpaid, ]", hostPays("cp1"));
        WeChatAppStandIn.paid = true;
        try {
            assertEquals("PayNotifier.onSuccess[, cp2, ext-cp2]", hostPays("cp2"));
        } finally {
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
                throw new HostExits();
            }

            @Override
            public void onFailed(String message, String trace) {
            }
        });
        SdkAdapter.getInstance().exit(activity);
        assertThrows(HostExits.class, () -> click("ExitGameDialog", "tv_confirm"));
    }

    private static class HostExits extends RuntimeException {
    }

    private String hostInits() throws Exception {
        SdkAdapter.getInstance().init(activity);
        click("AgreementDialog2", "tv_agree");
        return heard("InitNotifier.");
    }

    private String hostLogsIn() throws Exception {
        hostInits();
        heard.clear();
        UserAdapter.getInstance().login(activity);
        return heard("LoginNotifier.");
    }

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
        String before = socketServer.lastData.get(202);
        UserAdapter.getInstance().setGameRoleInfo(activity, role(), false);
        return await("role report", () -> {
            String data = socketServer.lastData.get(202);
            return data == null || data.equals(before) ? null : JSON.parseObject(data);
        });
    }

    // 宿主下单，玩家在支付弹窗点去支付（默认微信），微信替身的回答经 WXEntryActivity 回到 SDK
    private String hostPays(String cpOrderID) throws Exception {
        heard.clear();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); // 过防连点间隔
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrderID);
        order.setGoodsID("gem60");
        order.setGoodsName("60 宝石");
        order.setCount(60);
        order.setAmount(6);
        order.setExtrasParams("ext-" + cpOrderID);
        PayAdapter.getInstance().pay(activity, order, role());
        click("PayDialog", "bt_gopay");
        Intent answer = await("WeChat answer", () -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity") ? started : null;
        });
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        return heard("PayNotifier.");
    }

    // 记下每次通知：接口名.方法名[参数]，UserInfo 记为它的 UID
    private <T> T hear(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg instanceof UserInfo ? ((UserInfo) arg).getUID() : arg);
            }
            heard.add(type.getSimpleName() + "." + method.getName() + shown);
            return null;
        }));
    }

    private String heard(String prefix) throws InterruptedException {
        return await(prefix, () -> heard.stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null));
    }

    // 等名为 dialog 的 SDK 弹窗出现，玩家看一秒后点它的 view
    private void click(String dialog, String view) throws InterruptedException {
        AwDialog shown = await(dialog, () -> CoinState.getAllDialogs().stream()
                .filter(d -> d.getTag().endsWith("." + dialog) && d.isShowing()).findFirst().orElse(null));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        shown.findViewById(ResourceUtil.getId(activity, view)).performClick();
    }

    // 主线程按 100ms 一步推进（服务在真实线程上回答），直到 found 给出结果
    private <T> T await(String what, Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T result = found.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError(what + " never came; the host heard " + heard);
    }
}
