/*
 * Robolectric tests that drive the SDK's float ball, the web panel it opens and the bridge that
 * panel registers under the name "awsdk", along with roll messages, the docking view, the offline
 * hint, the page's file chooser and ranking banners. Each test starts from the static state reset
 * in freshFloatBall and ends with the roll view released in stopRoll. The server, initSdk,
 * loginNewUser, await, click, dialog and heard come from SdkTestBase; tests edit server.data()
 * before initSdk to change the config the SDK receives. The await suppliers return null while
 * their condition is unmet and a value once it holds. Bridge calls go through page, which runs
 * each call on its own thread the way a page's script would.
 */
package com.beldano.sdk.floatball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.floatball.FloatBallManager;
import app.sdk.FileChooser;
import app.sdk.JsBridge;
import app.sdk.request.SdkRequests;
import testsupport.SdkTestBase;

public class FloatBallTest extends SdkTestBase {

    /** The process ends: the roll view's timers stop and reach no later test. */
    @After
    public void stopRoll() {
        // JUnit runs @After methods whether the test passed or failed, so the release happens even
        // after an assertion error.
        FloatBallManager.getInstance().release();
    }

    @Before
    public void freshFloatBall() throws Exception {
        // the float ball's singletons and switches as a new process has them
        Field first = FloatBallHelper.class.getDeclaredField("isFirstLoad");
        // isFirstLoad is set through reflection, unlike the switches assigned directly below;
        // set(null, ...) works only because the field is static.
        first.setAccessible(true);
        first.set(null, true);
        FloatBallHelper.isClose = FloatBallHelper.isGameClose = FloatBallHelper.isLastLoadFloatUrl = false;
        SdkRequests.initialized = false;
        RollMsgView.isClosed = RollMsgView.isPushMode = false;
        // New lists and index 0, so messages queued by an earlier test cannot show up in this
        // test's rolling text.
        RollMsgView.broadcastList = new ArrayList<>();
        RollMsgView.pushNoticeList = new ArrayList<>();
        RollMsgView.currentIndex = 0;
        RollMsgView.broadcastTask = RollMsgView.pushNoticeTask = null;
    }

    /**
     * Waits in two stages: first until the helper has a floatBall with an iconView, then until
     * that same view is VISIBLE, and returns the icon view.
     */
    private View ball() throws InterruptedException {
        View ball = await("ball", () -> FloatBallHelper.get().floatBall == null ? null : FloatBallHelper.get().floatBall.iconView);
        return await("ball shown", () -> ball.getVisibility() == View.VISIBLE ? ball : null);
    }

    /**
     * Builds a down and an up event at (10, 10), 50 ms apart with the same down time, and
     * dispatches them straight to the view so its touch handling runs without an input pipeline.
     */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Logged in, the player taps the ball: the page's bridge. */
    private JsBridge openPanel(String account) throws Exception {
        initSdk();
        loginNewUser(account);
        tap(ball());
        WebView web = await("panel", () -> FloatBallHelper.get().webView);
        // The cast assumes the object registered as "awsdk" is a JsBridge; the first test asserts
        // this separately.
        return (JsBridge) shadowOf(web).getJavascriptInterface("awsdk");
    }

    /** The page calls the bridge on WebView's own thread. */
    private void page(Runnable call) throws Exception {
        // A null result makes the FutureTask a plain Runnable wrapper. get() blocks until the call
        // returns and rethrows any exception it threw, wrapped in an ExecutionException, so a
        // failing bridge call fails the test.
        FutureTask<Void> onBridgeThread = new FutureTask<>(call, null);
        new Thread(onBridgeThread, "JavaBridge").start();
        onBridgeThread.get();
    }

    @Test
    public void ballShowsAfterLoginHidesDocksAndTapOpensThePageWithToken() throws Exception {
        initSdk();
        loginNewUser("ball01");
        View ball = ball();
        // hintFloatBall sets the ball to GONE and showFloatBall brings it back; ball() then waits
        // for it to be visible again.
        AwSDK.getInstance().hintFloatBall();
        await("ball hidden", () -> ball.getVisibility() == View.GONE ? true : null);
        AwSDK.getInstance().showFloatBall();
        ball();
        // An alpha below 1 is what the test takes as the docked state after the idle period.
        await("docked after 5 s idle", () -> ball.getAlpha() < 1 ? true : null);
        tap(ball);
        WebView web = await("panel", () -> FloatBallHelper.get().webView);
        // The panel's URL carries the stored token and fixed query values; with a token "abc" it
        // would be the base URL plus
        // "h5/float?token=abc&gravity=bottom&standard=1&version_name=3.0.6".
        assertEquals(server.baseUrl() + "h5/float?token=" + MMKVUtils.getToken() + "&gravity=bottom&standard=1&version_name=3.0.6",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("awsdk") instanceof JsBridge);
        assertEquals(View.GONE, ball.getVisibility());
        // Clicking float_layout closes the panel, and ball() waits for the ball, hidden while the
        // panel was open, to become visible again.
        click("FloatBallHelper", "float_layout");
        ball();
    }

    @Test
    public void pageToastsAndClosesAndShowsTheBall() throws Exception {
        JsBridge bridge = openPanel("js01");
        View ball = FloatBallHelper.get().floatBall.iconView;
        page(() -> bridge.toast("hello page"));
        await("toast", () -> "hello page".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // After the page calls closeFloatBall, the SDK's own showFloatBall must not bring the ball
        // back.
        page(bridge::closeFloatBall);
        click("FloatBallHelper", "float_layout");
        AwSDK.getInstance().showFloatBall();
        // Runs the posted main-thread work first, so the GONE check does not pass only because a
        // pending show has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ball.getVisibility());
        // The page's own showFloatBall does restore the ball.
        page(bridge::showFloatBall);
        ball();
    }

    @Test
    public void pageOpensTheSdkDialogs() throws Exception {
        JsBridge bridge = openPanel("js02");
        page(bridge::showHintMsg);
        // The device info dialog's user id line ends with the logged-in account name.
        assertTrue(((TextView) view("DeviceInfoDialog", "tv_userid")).getText().toString().endsWith("js02"));
        page(bridge::changeLogin);
        dialog("SwitchAccountDialog");
        page(bridge::bindPhone);
        dialog("BindPhoneDialog");
        page(bridge::changePassword);
        // The forget-password link in the password dialog leads on to ForgetPwdDialog.
        click("AlterPasswordDialog", "tv_forget_pw");
        dialog("ForgetPwdDialog");
    }

    @Test
    public void pageSetsTheAccountAlias() throws Exception {
        JsBridge bridge = openPanel("js03");
        page(bridge::setAccountAlias);
        type("AliasDialog", "et_account_alias", "Hero");
        click("AliasDialog", "tv_alter");
        // The alias typed in the dialog becomes the stored show_account, and the dialog is gone
        // afterwards.
        await("alias", () -> "Hero".equals(MMKVUtils.getUserInfo().show_account) ? true : null);
        assertNull(shown("AliasDialog"));
    }

    @Test
    public void pageRefreshesCertificationSyncsTheUserAndReportsEvents() throws Exception {
        JsBridge bridge = openPanel("js04");
        // the page certified the player with the server
        String q = "token=" + MMKVUtils.getToken() + "&realname=" + URLEncoder.encode("张三", "UTF-8") + "&idcard=11010519491231002X";
        // Certification is sent straight to the test server, bypassing the SDK, so only the
        // bridge's isCertification can bring the new is_cert value into local storage.
        new URL(server.baseUrl() + "Name/v4/auth?" + q).openStream().close();
        page(bridge::isCertification);
        await("certified", () -> "1".equals(MMKVUtils.getUserInfo().is_cert) ? true : null);
        page(() -> bridge.syncPassWord("0123456789abcdef0123456789abcdef"));
        page(() -> bridge.syncBindPhone("13812345678"));
        assertEquals("0123456789abcdef0123456789abcdef", MMKVUtils.getUserInfo().pwd);
        // The password is stored as the page gave it, while the phone number is stored masked:
        // 13812345678 keeps its first three and last four digits and becomes 138****5678.
        assertEquals("138****5678", MMKVUtils.getUserInfo().mobile);
        // The event comes in as a JSON string, and the test waits until the server has received an
        // event containing its name.
        page(() -> bridge.reportEvent("{\"event\":\"h5_open_gift\",\"properties\":{\"id\":7}}"));
        await("event sent", () -> server.events().stream().anyMatch(e -> e.contains("h5_open_gift")) ? true : null);
    }

    @Test
    public void pageLoginFailureLogsOut() throws Exception {
        JsBridge bridge = openPanel("js05");
        page(bridge::loginFailure);
        // heard waits for the listener call logged under exactly this name; after it, the
        // login-lost toast and the fast login dialog follow.
        heard("LoginListener.onLogout[2]");
        assertEquals(ResourceUtil.getString("aw_login_lose"), ShadowToast.getTextOfLatestToast());
        dialog("FastLoginDialog");
    }

    @Test
    public void pageOpensBrowserAppsAndWeChat() throws Exception {
        JsBridge bridge = openPanel("js06");
        // Installing the QQ package lets share("qq") find it and start its splash activity.
        shadowOf(activity.getPackageManager()).addPackage("com.tencent.mobileqq");
        page(() -> bridge.openBrowser(server.baseUrl() + "h5/news"));
        // openBrowser starts an activity whose data is the given URL.
        assertEquals(server.baseUrl() + "h5/news", started().getDataString());
        page(() -> bridge.startApplication(activity.getPackageName(), "com.game.GiftActivity"));
        assertEquals("com.game.GiftActivity", started().getComponent().getClassName());
        page(() -> bridge.share("qq"));
        assertEquals("com.tencent.mobileqq.activity.SplashActivity", started().getComponent().getClassName());
        // each request reaches WeChat, whose answer comes back to the SDK's WXEntryActivity
        page(bridge::bindWX);
        // Each WeChat request is followed by the helper that carries WeChat's answer back, and
        // binding ends with the bind-success toast.
        weChatAnswerReachesEntry();
        await("bound toast", () -> ResourceUtil.getString("aw_bind_success").equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? 1 : null);
        page(() -> bridge.startMiniProgram("gh_0123456789ab", "pages/gift", 0));
        weChatAnswerReachesEntry();
        page(() -> bridge.weChatShareUrl(server.baseUrl() + "h5/invite", "title", "text", 0));
        weChatAnswerReachesEntry();
        page(() -> bridge.weChatSharePicture(server.baseUrl() + "h5/poster.png", 1));
        weChatAnswerReachesEntry();
    }

    /**
     * Waits until the panel's last URL starts with the base URL, the path and "?token="; for
     * "h5/notice" a URL ending in "h5/notice?token=abc&x=1" matches.
     */
    private void pageLoads(String path) throws InterruptedException {
        await(path, () -> shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl().startsWith(server.baseUrl() + path + "?token=") ? true : null);
    }

    /**
     * getNextStartedActivity returns null until a launch is recorded and consumes the intent it
     * returns, so each call sees the next launch.
     */
    private Intent started() throws InterruptedException {
        return await("started activity", () -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Finds the roll text switcher in the SDK's parent layout and returns null unless it exists
     * and is shown on screen.
     */
    private TextSwitcher roll() {
        View v = AwSDK.parentLayout.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        return v != null && v.isShown() ? (TextSwitcher) v : null;
    }

    /**
     * Returns "" while no roll view is shown, otherwise the text of the switcher's current child.
     */
    private String rollText() {
        return roll() == null ? "" : ((TextView) roll().getCurrentView()).getText().toString();
    }

    @Test
    public void rollMessagesAfterLoginPushNoticesJoinAndThePageAsksAgain() throws Exception {
        JsBridge bridge = openPanel("roll01");
        click("FloatBallHelper", "float_layout");
        // The broadcast text from the server's data starts with "player01".
        await("broadcast", () -> rollText().startsWith("player01") ? true : null);
        // A socket push of type 300 carries one notice, which takes over the rolling text.
        socketServer.push(300, "[{\"notice_id\":1,\"is_close\":0,\"content\":\"今晚维护\",\"jump_url\":\"" + server.baseUrl() + "h5/notice\"}]");
        await("push notice", () -> rollText().equals("今晚维护") ? true : null);
        ((View) roll().getParent()).performClick();
        pageLoads("h5/notice");
        // The page asking again brings the broadcast messages back into the roll.
        page(bridge::queryRollMsg);
        await("broadcast again", () -> rollText().startsWith("player0") ? true : null);
        View rollView = (View) roll().getParent();
        // The close button hides the roll view.
        rollView.findViewById(ResourceUtil.getId(activity, "iv_close")).performClick();
        assertFalse(rollView.isShown());
    }

    @Test
    public void noBallAndNoRollMessagesWhenTheConfigTurnsThemOff() throws Exception {
        // Both switches are changed before initSdk, so the SDK receives them in its first config.
        server.data().getJSONObject("config").getJSONObject("float_ball").put("is_float", 0);
        server.data().getJSONObject("config").getJSONObject("broadcast").put("is_open", 0);
        initSdk();
        loginNewUser("off01");
        AwSDK.getInstance().showFloatBall();
        AwSDK.getInstance().showWebViewDialog("gift");
        WebView web = await("gift page", () -> FloatBallHelper.get().webView);
        page(((JsBridge) shadowOf(web).getJavascriptInterface("awsdk"))::queryRollMsg);
        // An absence cannot be awaited, so this lets 3 s of delayed main-thread work run, waits
        // half a second for background work, then runs what that work posted before checking that
        // nothing appeared.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FloatBallHelper.get().floatBall);
        assertNull(AwSDK.parentLayout.findViewById(ResourceUtil.getId(activity, "tv_msg")));
    }

    @Test
    public void dockingViewShowsWhenTheConfigAsksAndCloses() throws Exception {
        // With is_docking set to 0, the docking view appears after initSdk alone, without a login.
        server.data().getJSONObject("config").put("is_docking", 0);
        initSdk();
        View close = await("docking", () -> AwSDK.parentLayout.findViewById(ResourceUtil.getId(activity, "iv_close")));
        View docking = (View) close.getParent();
        assertTrue(docking.isShown());
        close.performClick();
        // Closing removes the docking view from its parent, not just hides it.
        assertNull(docking.getParent());
    }

    @Test
    public void networkHintWhileOfflineWhenMonitoringIsOn() throws Exception {
        // Offline monitoring is on, and no_network_time is set to 1 in the config's arder object.
        server.data().getJSONObject("config").put("is_no_network", 1);
        server.data().getJSONObject("config").getJSONObject("arder").put("no_network_time", 1);
        initSdk();
        loginNewUser("net01");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup(); // a game screen comes to the front
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the test makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Retrying while still offline shows the failure toast and keeps the hint dialog.
        click("NetworkHintDialog", "tv_regain");
        await("still offline", () -> ResourceUtil.getString("aw_net_fail_hint").equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNotNull(shown("NetworkHintDialog"));
        // Restoring the saved network info dismisses the hint without a click.
        shadowOf(cm).setActiveNetworkInfo(online);
        await("hint gone", () -> shown("NetworkHintDialog") == null ? true : null);
        activity.finish(); // the game goes on in the screen in front
        AwSDK.getInstance().onCreate(screen.get());
        shadowOf(cm).setActiveNetworkInfo(null);
        // After the first screen finishes and onCreate gets the new one, the hint dialog is built
        // on the new screen, whose Activity is the dialog context's base context.
        assertSame(screen.get(), ((ContextWrapper) dialog("NetworkHintDialog").getContext()).getBaseContext());
        screen.pause(); // the watch goes on in this process; in the background it shows nothing
    }

    @Test
    public void giftRetainDialogWhenSwitchingAccountFromRealName() throws Exception {
        JSONObject auth = server.data().getJSONObject("config").getJSONObject("name_auth");
        // A GIFT change type with a code and image makes switching account from the real-name
        // dialog stop at a gift dialog first.
        auth.put("change_type", "GIFT");
        auth.put("gift_code", "VIP888");
        auth.put("gift_img", server.baseUrl() + "h5/gift.png");
        initSdk();
        loginNewUser("gift01");
        AwSDK.getInstance().showAuthNameDialog();
        click("RealNameAuthDialog", "tv_switch_account");
        assertEquals("VIP888", ((TextView) view("GiftRetainDialog", "tv_gift_code")).getText().toString());
        click("GiftRetainDialog", "tv_switch_account");
        // Switching account from the gift dialog logs the player out.
        heard("LoginListener.onLogout[3]");
    }

    @Test
    public void fileInputOpensImageVideoAndFileChoosersAndTheResultReachesThePage() throws Exception {
        openPanel("file01");
        WebView web = FloatBallHelper.get().webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Camera and audio are granted and storage is mounted, so no permission request interrupts
        // the choosers below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> page = new ArrayList<>();
        // The page callback records the first URI's string, or "none" when the chooser answers
        // with null.
        ValueCallback<Uri[]> input = uris -> page.add(uris == null ? "none" : uris[0].toString());
        File picked = new File(activity.getCacheDir(), "picked.png");
        new FileOutputStream(picked).close();
        // image: gallery
        chrome.onShowFileChooser(web, input, accept("image/*"));
        // Item 1 of the image dialog is the gallery, started with request code 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The gallery's result URI reaches the page as it is.
        AwSDK.getInstance().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // image: camera (a MediaStore that takes the photo's path, as before Android 10)
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return Uri.parse("content://media/external/images/media/9"); }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        chrome.onShowFileChooser(web, input, accept("image/*"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is the camera, started with request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The camera result comes back with no data, so the page receives the file at
        // FileChooser's photo path; the test creates that file first, as a camera app would.
        File photo = new File(FileChooser.photoDir, FileChooser.photoName);
        new FileOutputStream(photo).close();
        AwSDK.getInstance().onActivityResult(1, Activity.RESULT_OK, null);
        // video
        chrome.onShowFileChooser(web, input, accept("video/*"));
        // Video starts its own request code, 120, and passes the result URI through.
        assertEquals(120, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        AwSDK.getInstance().onActivityResult(120, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/5")));
        // any file, then backed out
        chrome.onShowFileChooser(web, input, accept("*/*"));
        // Any type uses request code 2, and a cancelled result answers the page with null.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        AwSDK.getInstance().onActivityResult(2, Activity.RESULT_CANCELED, null);
        // One answer per chooser, in the order they were opened.
        assertEquals(Arrays.asList(Uri.fromFile(picked).toString(), Uri.fromFile(photo).toString(),
                "content://media/video/5", "none"), page);
    }

    /** The system asks for the permissions; the player refuses. */
    private void refuse(String... permissions) throws InterruptedException {
        Intent ask = await("permission request", () -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        // Answers the permission request activity with the platform's request-permissions extras,
        // giving each listed permission PERMISSION_DENIED.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        Arrays.stream(permissions).mapToInt(p -> PackageManager.PERMISSION_DENIED).toArray()));
    }

    @Test
    public void anUnhandledTypeOrARefusedPermissionAnswersThePageWithNothing() throws Exception {
        openPanel("file02");
        WebView web = FloatBallHelper.get().webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> page = new ArrayList<>();
        ValueCallback<Uri[]> input = uris -> page.add(uris == null ? "none" : uris[0].toString());
        // A type with no chooser is answered with null at once, without starting anything.
        chrome.onShowFileChooser(web, input, accept("text/plain"));
        assertEquals(1, page.size());
        chrome.onShowFileChooser(web, input, accept("video/*"));
        // Video needs camera and audio; refusing them answers the page with null.
        refuse(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertEquals(2, page.size());
        chrome.onShowFileChooser(web, input, accept("image/*"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // camera
        refuse(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertEquals(3, page.size());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With camera and audio granted but storage denied, the camera branch still asks for
        // storage, and refusing it also answers with null.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(web, input, accept("image/*"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        refuse(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Arrays.asList("none", "none", "none", "none"), page);
    }

    @Test
    public void theCameraOfferedByTheFileChooserDeliversItsPhoto() throws Exception {
        openPanel("file03");
        WebView web = FloatBallHelper.get().webView;
        List<String> page = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> page.add(uris == null ? "none" : uris[0].toString()), accept("*/*"));
        // For any type, a system chooser is started whose initial intents list the camera first.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(FileChooser.photoDir, FileChooser.photoName);
        // The camera is told to write to FileChooser's photo file.
        assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        new FileOutputStream(photo).close(); // the camera app saves the photo there
        // A result with no data under request code 2 is answered with that photo when the file
        // exists.
        AwSDK.getInstance().onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Uri.fromFile(photo).toString()), page);
    }

    /**
     * A stub of the WebView's chooser parameters that accepts one given type in MODE_OPEN without
     * capture; createIntent returns null.
     */
    private static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void closingThePageOpenedFromARankingBannerShowsTheNextBanner() throws Exception {
        // Notices are emptied and two ranking entries added, so the ranking banners show and are
        // the only banners.
        server.data().put("notice", new JSONArray());
        JSONArray ranking = server.data().getJSONArray("ranking");
        for (String n : new String[]{"rank1", "rank2"}) {
            ranking.add(JSON.parseObject("{\"img_normal\":\"" + server.baseUrl() + "h5/" + n + ".png\",\"jump_url\":\"" + server.baseUrl() + "h5/" + n + "\"}"));
        }
        initSdk();
        loginNewUser("rank01");
        // Entering the game's main screen shows the ranking banner.
        AwSDK.getInstance().enterGameMain();
        click("RankingBannerDialog", "iv_rank");
        pageLoads("h5/rank1");
        // Closing the panel opened from the first banner makes the next banner show, and clicking
        // it loads rank2.
        click("FloatBallHelper", "float_layout");
        click("RankingBannerDialog", "iv_rank");
        pageLoads("h5/rank2");
    }
}
