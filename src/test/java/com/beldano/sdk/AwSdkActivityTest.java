/*
 * Drives AwSDK's activity-lifecycle hooks and the pages it opens over the game. One test follows a
 * game session from create through resume, pause and destroy into a second activity, checking the
 * pending-order check, the float ball, the socket and the web panel along the way. The others
 * check that regained focus hides the system bars of open dialogs, which URLs the agreement and
 * web panels load, the order of the exit dialog's callbacks, the device codes and channel getters,
 * and the countdown of the full-screen image page.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.ui.activity.FullScreenActivity;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.bytedance.applog.AppLog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dialog.ExitDialog;
import testsupport.SdkTestBase;

public class AwSdkActivityTest extends SdkTestBase {
    /**
     * The singleton is shared by every test, so its state is whatever the test base leaves between
     * tests.
     */
    private final AwSDK sdk = AwSDK.getInstance();

    /**
     * Writes into the application's package metadata, where the SDK reads its channel and app
     * settings.
     */
    private void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    @Test
    public void lifecycleChecksPendingOrdersOnResumeWhenLoggedInAndOnDestroyClosesSocketAndFloatBall() throws Exception {
        meta("AW_SDK_CHANNEL_TYPE", "toutiao");
        server.data().getJSONObject("config").getJSONObject("toutiao").put("callback", "SDK"); // the client reports
        sdk.onCreate(activity);
        initSdk();
        PayData pending = new PayData();
        pending.setSdkOrderNum("SDK-PENDING");
        // A saved pay indent is what onResume checks. Its query count shows whether a check ran.
        MMKVUtils.savePayIndent(pending);
        sdk.onResume(activity);
        // Four seconds of main-looper time are enough for any delayed check to run, so a count of
        // 0 means none was made.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(0, MMKVUtils.getPayIndent().getQueryNum()); // nobody logged in yet
        loginNewUser("player09");
        sdk.onPause(activity);
        assertTrue(AppLog.events.contains("onPause")); // the channel's attribution hears the pause
        sdk.onResume(activity);
        // Once a player is logged in, resume queries the saved order once.
        await("pending order check", () -> MMKVUtils.getPayIndent().getQueryNum() == 1 ? 1 : null);
        View ball = await("float ball", () -> FloatBallHelper.get().floatBall).iconView;
        assertEquals(View.VISIBLE, ball.getVisibility());
        // The socket connects after login, so destroy has a client to close.
        assertTrue(socketServer.awaitClient(5000));
        sdk.showWebViewDialog("gift");
        // The web panel is opened first so destroy also has it to close.
        dialog("FloatBallHelper");
        sdk.onDestroy(activity);
        await("float ball gone", () -> ball.getVisibility() == View.GONE ? 1 : null);
        await("socket closed", () -> socketServer.clients.isEmpty() ? 1 : null);
        // the game's activity is created again: the SDK's pages open on the new one
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(activity);
        sdk.showWebViewDialog("user");
        // The new activity gets a live web panel, not the one destroyed with the old activity, and
        // its URL carries the login token.
        WebView web = await("web panel", () -> shown("FloatBallHelper") != null ? FloatBallHelper.get().webView : null);
        assertFalse(shadowOf(web).wasDestroyCalled());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "h5/user?token="));
    }

    @Test
    public void regainedFocusHidesTheSystemBarsOfTheOpenSdkDialogsAgain() {
        // ExitDialog takes no activity argument, so the static activity is set for it to show on.
        AwSDK.mActivity = activity;
        ExitDialog exit = new ExitDialog();
        exit.show();
        View decor = exit.dialog.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        decor.setSystemUiVisibility(0); // the bars came back while the game had no focus
        sdk.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the hide-navigation bit is checked; other flags may differ.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void agreementPagesAndWebViewDialogOpenTheConfigsPages() throws Exception {
        initSdk();
        // Each row holds the agreement type, the path it must load on the server, and the string
        // resource expected as the title.
        String[][] pages = {{"AGREEMENT", "h5/agreement", "aw_user_agreement_text"},
                {"PRIVACY", "h5/privacy", "aw_privacy_tactics_text"}, {"CHILDREN", "h5/children", "aw_child_privacy_agreement_text"}};
        for (String[] page : pages) {
            sdk.showAgreementDialog(page[0]);
            WebView web = view("AgreementDialog", "webView");
            assertEquals(server.baseUrl() + page[1], shadowOf(web).getLastLoadedUrl());
            TextView title = view("AgreementDialog", "tv_name");
            assertEquals(ResourceUtil.getString(page[2]), title.getText().toString());
            // Agreeing closes the dialog, so each pass of the loop opens a fresh one.
            click("AgreementDialog", "tv_agree");
            assertNull(shown("AgreementDialog"));
        }
        sdk.showWebViewDialog("gift");
        dialog("FloatBallHelper");
        String url = shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "h5/gift?token="));
    }

    @Test
    public void exitCancelReachesOnCancelAndConfirmReachesOnSuccessRightBeforeTheExit() throws Exception {
        ExitListener listener = new ExitListener() {
            @Override
            public void onSuccess() {
                heard.add("onSuccess");
                throw new IllegalStateException("the process would end here");
            }

            @Override
            public void onCancel() {
                heard.add("onCancel");
            }
        };
        initSdk();
        heard.clear();
        sdk.exit(activity, listener);
        click("ExitGameDialog", "tv_cancel");
        assertNull(shown("ExitGameDialog"));
        sdk.exit(activity, listener);
        // The confirm click must end in onSuccess's exception; reaching fail means onSuccess was
        // never called.
        try {
            click("ExitGameDialog", "tv_confirm");
            fail("no exit");
        } catch (IllegalStateException expected) {
            // Cancel from the first dialog and success from the second, in that order.
            assertEquals("[onCancel, onSuccess]", heard.toString());
        }
    }

    @Test
    public void deviceCodesChannelGettersAndReportGameId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives SIM slot 0 an IMEI for the device code callback to report.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "861234567890123");
        meta("AW_APP_ID", "YOUR_APP_ID");
        meta("AW_CHANNEL_ID", "cps01");
        meta("AW_SDK_CHANNEL_TYPE", "baidu");
        sdk.setDeviceCodeCallback(hear(DeviceCodeCallback.class));
        sdk.setReportGameId("game-77");
        initSdk();
        heard("DeviceCodeCallback.onResultOAId[" + Constants.OAID + "]");
        // The IMEI callback gets the slot's IMEI and an empty second value.
        heard("DeviceCodeCallback.onResultIMEI[861234567890123, ]");
        assertFalse(sdk.isEmulator(activity));
        // getChannelId gives "sdkaw" whatever the metadata says, while the AW_CHANNEL_ID value
        // comes back from getRealChannelId.
        assertEquals("sdkaw", sdk.getChannelId());
        assertEquals("cps01", sdk.getRealChannelId());
        assertEquals("baidu", sdk.getChannelType());
        // Uploaded events carry the report game id as unique_id.
        await("events with the report game id", () -> server.events().stream()
                .filter(e -> e.contains("\"unique_id\":\"game-77\"")).findFirst().orElse(null));
    }

    @Test
    public void fullScreenActivityShowsItsImageAndCountsDown() throws Exception {
        // The image URL goes in under the page's normalTagKey extra.
        Intent intent = new Intent(activity, FullScreenActivity.class)
                .putExtra(FullScreenActivity.normalTagKey, server.baseUrl() + "h5/full.png");
        ActivityController<FullScreenActivity> page = Robolectric.buildActivity(FullScreenActivity.class, intent).setup();
        TextView skip = page.get().findViewById(ResourceUtil.getId(page.get(), "tv_skip"));
        // The skip label starts the countdown at 4.
        assertTrue(skip.getText().toString().endsWith("4"));
        ImageView image = page.get().findViewById(ResourceUtil.getId(page.get(), "iv_splash"));
        await("full screen image", image::getDrawable);
        // The page finishes by itself once the countdown runs out.
        await("page closed after the countdown", () -> page.get().isFinishing() ? 1 : null);
    }
}
