/*
 * Base for Robolectric tests that treats each test as a fresh start of a game process. The socket
 * server starts once per class and SocketManager is pointed at 127.0.0.1. Before each test a new
 * HTTP server starts, its base URL with the app id and key goes into the application's meta-data,
 * permissions are granted, static SDK state is reset and a plain Activity is set up. Helpers build
 * recording listener proxies (hear), wait for recorded calls or shown SDK dialogs, and tap or type
 * into dialog views by resource id name; every wait goes through await, which polls while
 * advancing the main looper. After each test the socket reporter disconnects, the server stops and
 * the state is reset again.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobads.action.BaiduAction;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.AwDialog;
import app.coin.CoinState;
import app.dialog.IndulgeHintDialog;
import app.dialog.NoticeDialog;
import app.dialog.PayDialog;
import app.dialog.RankingBannerDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RechargeDialog;
import app.dialog.SplashAdDialog;
import app.floatball.FloatBallManager;
import app.sdk.LoginApi;
import app.sdk.LoginManager;
import app.sdk.OneKeyLoginHelper;
import app.sdk.request.AccountApi;
import app.socket.SocketManager;
import app.socket.SocketReporter;
import pay.wechat.WeChatPay;
import sdk.channel.AwSdkFacade;
import sdk.channel.ChannelReporter;
import standin.SdkHttpServer;
import standin.SdkSocketServer;

/**
 * A game's process under Robolectric: each test is a fresh start of the process, with the SDK's HTTP
 * and socket stand-in servers on 127.0.0.1 and the settings pointing the SDK at them. Calls the game or
 * host receives are recorded as "Interface.method[args]" in {@link #heard}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "test-app-key";
    /**
     * Static because it lives for the whole class, unlike the per-test HTTP server.
     */
    protected static SdkSocketServer socketServer;
    protected SdkHttpServer server;
    protected Activity activity;
    /**
     * A concurrent list, because calls can be recorded from other threads while await polls it.
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startSocketServer() throws Exception {
        socketServer = SdkSocketServer.start();
        SocketManager.host = "127.0.0.1";
    }

    @AfterClass
    public static void stopSocketServer() {
        socketServer.close();
    }

    @Before
    public void startProcess() throws Exception {
        // Each test gets a new server, started with the same key that goes into the meta-data.
        server = SdkHttpServer.start(APP_KEY);
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AW_BASE_URL", server.baseUrl());
        meta.putString("AW_APP_ID", APP_ID);
        meta.putString("AW_APP_KEY", APP_KEY);
        // Written into the package info's meta-data, which is where the SDK finds its base URL,
        // app id and key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(PermissionsUtil.PERMISSIONS_ALL);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // Robolectric keeps it between tests
        // Both IP lookups go to the server's "ip" path.
        AwSdkFacade.ipv4Url = AwSdkFacade.ipv6Url = server.baseUrl() + "ip";
        // The reset runs before the Activity is created, so the new Activity starts with fresh
        // static state.
        resetProcessState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopProcess() {
        // The reporter disconnects before the server stops, and the state is reset last.
        SocketReporter.disconnect();
        server.stop();
        resetProcessState();
    }

    /** Process-wide state back to a fresh start: the process's timers and crash handler end with it. */
    private static void resetProcessState() {
        ((ScheduledThreadPoolExecutor) AppExecutors.getInstance().scheduledExecutor()).getQueue().clear();
        // Clears any crash handler installed during the previous test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        AwSDK.mApplication = null; // late answers of the last process find no application or game screen
        AwSDK.mActivity = null;
        AwSdkFacade.sdkInitialized = false;
        AwSdkFacade.activityInitialized = false;
        SplashAdDialog.splashShowing = SplashAdDialog.splashFinished = SplashAdDialog.splashLoaded = false;
        SplashAdDialog.splashClosed = false;
        LoginManager.isLoggedIn = false;
        PermissionsUtil.hasPermission = false;
        SocketReporter.initialized = SocketReporter.userReady = false;
        // Zero, so no click time from the previous test carries over into this one.
        ClickUtils.lastClickTime = 0;
        CoinState.getAllDialogs().clear();
        Constants.WX_APP_ID = "";
        Constants.IMEI = Constants.IMEI2 = Constants.OAID = "";
        Constants.IS_ENTER_GAME_MAIN = false;
        AccountApi.baseUrl = "";
        AwSDK.userAuthListener = null;
        AwSDK.showAuthNameListener = null;
        AwSDK.showIndulgeHintListener = null;
        AwSDK.awAdListener = null;
        NoticeDialog.canShow = NoticeDialog.hasPendingNotice = NoticeDialog.useAltFlow = false;
        NoticeDialog.index = 0;
        RankingBannerDialog.bannerShown = false;
        RealNameAuthDialog.dialogShowing = RealNameAuthDialog.deferShow = false;
        IndulgeHintDialog.indulgeHintShowing = IndulgeHintDialog.pendingIndulgeHint = false;
        OneKeyLoginHelper.initialized = OneKeyLoginHelper.switchMode = false;
        OneKeyLoginHelper.oneKeyAvailable = true;
        OneKeyLoginHelper.authHelper = null;
        PayDialog.payType = null;
        PayDialog.pendingRechargeCoins = 0;
        RechargeDialog.useNewPayApi = false;
        RechargeDialog.showPlatformCoin = 0;
        WeChatPay.coinListener = null;
        ChannelReporter.channelType = null;
        ChannelReporter.initialized = false;
        // Both payment flags go back to unpaid, as ExampleRun's paid line and the pay test set
        // them.
        WeChatAppStandIn.paid = PayTask.paid = false;
        // Analytics records are cleared so each test sees only its own events.
        AppLog.events.clear();
        GDTAction.actions.clear();
        BaiduAction.actions.clear();
        try { // the float ball's singletons, as a new process has none;
            for (Class<?> c : new Class<?>[]{FloatBallHelper.class, FloatBallManager.class}) {
                Field f = c.getDeclaredField("mInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // FileProvider caches the storage roots, which Robolectric gives each test anew
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails setup with an AssertionError instead of leaving the
            // old instance in place.
            throw new AssertionError(e);
        }
    }

    /** AwSDK.init as a game calls it, with recorded login and pay listeners; waits for onAgree. */
    protected void initSdk() throws InterruptedException {
        AwSDK sdk = AwSDK.getInstance();
        sdk.setLoginListener(hear(LoginListener.class));
        sdk.setPayListener(hear(PayListener.class));
        sdk.init(activity, hear(AwPrivacyListener.class));
        // Blocks until onAgree is recorded, and fails after await's limit if it never comes.
        heard("AwPrivacyListener.onAgree");
    }

    /** After initSdk: the game starts login, and a new account registers through LoginApi. */
    protected String loginNewUser(String account) throws InterruptedException {
        AwSDK.getInstance().startLogin();
        // The password is sent MD5-encoded; the remaining arguments are passed exactly as written
        // here.
        LoginApi.registerAccount(account, MD5Util.md5Encode("pw123456"), null, null, "LOGIN_USER", false);
        return heard("LoginListener.onLoginSuccess");
    }

    /** A listener of the given type that records each call in {@link #heard}. */
    protected <T> T hear(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // toString returns the interface's simple name, for example "LoginListener"; other
                // Object methods go to the test instance.
                return method.getName().equals("toString") ? type.getSimpleName() : method.invoke(this, args);
            }
            List<Object> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg);
            }
            // The record uses List's toString: no arguments give "[]", and ("cp1", "unpaid", "")
            // gives "[cp1, unpaid, ]".
            heard.add(type.getSimpleName() + "." + method.getName() + shown);
            return null;
        }));
    }

    /** Waits for the first recorded call that starts with prefix. */
    protected String heard(String prefix) throws InterruptedException {
        // Returns the earliest match, so callers clear heard when a later call with the same
        // prefix must be seen.
        return await(prefix, () -> heard.stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null));
    }

    /** Waits for the SDK dialog of the given class (simple name) to show. */
    protected AwDialog dialog(String name) throws InterruptedException {
        return await(name, () -> shown(name));
    }

    protected AwDialog shown(String name) {
        // Matches a showing dialog whose tag ends with "." plus the name, for example
        // ".PayDialog", and returns the first one in CoinState's list.
        return CoinState.getAllDialogs().stream()
                .filter(d -> d.getTag().endsWith("." + name) && d.isShowing()).findFirst().orElse(null);
    }

    protected <T extends View> T view(String dialog, String id) throws InterruptedException {
        // The id name is resolved through ResourceUtil; the result is null if the dialog has no
        // such view.
        return dialog(dialog).findViewById(ResourceUtil.getId(activity, id));
    }

    protected void click(String dialog, String id) throws InterruptedException {
        View v = view(dialog, id);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the player looks before tapping
        // The tap goes straight to the view's click handler, with no touch events.
        v.performClick();
    }

    protected void type(String dialog, String id, String text) throws InterruptedException {
        TextView v = view(dialog, id);
        v.setText(text);
    }

    /** WeChat's answer to a request reaches the SDK's WXEntryActivity (the next Activity started), which closes. */
    protected void weChatAnswerReachesEntry() throws InterruptedException {
        // Takes the next started intent, which must be WXEntryActivity's.
        Intent answer = await("an Activity started", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The entry activity must already be finishing once create has run.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
    }

    /** Runs the main looper in 100 ms steps (the servers answer on real threads) until found gives a result. */
    protected <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // At most 300 rounds, roughly 6 s of real sleep and 30 s of looper time, before failing.
        for (int i = 0; i < 300; i++) {
            T result = found.get();
            // The supplier is checked before the looper advances, so a result already present
            // returns at once.
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // The message lists everything heard so far, to show how far the flow got.
        throw new AssertionError(what + " never came; heard " + heard);
    }
}
