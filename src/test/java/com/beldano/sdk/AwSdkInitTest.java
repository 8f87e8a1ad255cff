/*
 * Follows AwSDK's start-up: loading the config, the privacy agreement, the runtime permission
 * request, the splash ad and the start of login. The tests answer the agreement dialog and the
 * system's permission request as a player would, then check which AwPrivacyListener calls, dialogs
 * and started activities follow. Server errors on the config endpoint drive the fallback paths: a
 * retry dialog, a saved config from an earlier start, or a message followed by a queued exit.
 * exitQueuedBy finds and removes such an exit on the main looper so the test process keeps
 * running.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.callback.AwPrivacyListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.dialog.PrivacyAgreementDialog;
import app.sdk.SdkConfigLoader;
import com.beldano.sdk.util.MainLooper;
import testsupport.SdkTestBase;

public class AwSdkInitTest extends SdkTestBase {

    @Test
    public void initShowsThePrivacyAgreementAndAgreeingReachesOnAgree() throws Exception {
        // With is_privacy_modal set, init shows the agreement before anything else.
        server.data().getJSONObject("config").put("is_privacy_modal", 1);
        // With the permission denied, agreeing leads the SDK to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AwSDK.getInstance().initApplication(RuntimeEnvironment.getApplication());
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        click("PrivacyAgreementDialog", "tv_agree");
        // the system asks for the permissions; the player grants them
        answerPermissionRequest(true);
        heard("AwPrivacyListener.onAgree");
        // onAgree is the only call, and it comes only after the permission answer;
        // answerPermissionRequest checks that nothing was heard before it.
        assertEquals(List.of("AwPrivacyListener.onAgree[]"), heard);
        // no splash ad: auto-login goes on as soon as the game starts login
        AwSDK.getInstance().startLogin();
        dialog("LoginDialog");
    }

    @Test
    public void secondStartSkipsTheAgreementAndRefusedPermissionsAndUsesTheSavedConfigWhenTheServerFails() throws Exception {
        server.data().getJSONObject("config").put("is_privacy_modal", 1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        click("PrivacyAgreementDialog", "tv_agree");
        answerPermissionRequest(false);
        heard("AwPrivacyListener.onAgree");
        // the game's process starts again; what the SDK stored stays
        stopProcess();
        startProcess();
        // On the second start the permission is still denied and the config request fails. onAgree
        // must still come, with no agreement, no retry dialog and no new permission request,
        // because the config and the player's choices saved on the first start are used.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        server.setError("App/v39/config", 500);
        heard.clear();
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        heard("AwPrivacyListener.onAgree");
        assertNull(shown("PrivacyAgreementDialog"));
        assertNull(shown("RegainConfigDialog"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The system's permission dialog: the player grants or refuses what the SDK asks for. */
    private void answerPermissionRequest(boolean grant) throws InterruptedException {
        IntentForResult ask = await("permission request", () -> shadowOf(activity).getNextStartedActivityForResult());
        // No privacy callback may arrive before the permission request is answered.
        assertTrue(heard.isEmpty());
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The results start as zeros, which is PERMISSION_GRANTED. Only a refusal overwrites them.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The answer goes back to the activity in the same intent form the platform uses for
        // permission results.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void rejectingThePrivacyAgreementReachesOnRejectThenTheExit() throws Exception {
        server.data().getJSONObject("config").put("is_privacy_modal", 1);
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        click("PrivacyAgreementDialog", "tv_reject");
        heard("AwPrivacyListener.onReject");
        // The dialog queues an exit about 2000 ms ahead, within 200 ms. Taking it off the queue
        // keeps it from ending the test process.
        assertEquals(2000, exitQueuedBy(PrivacyAgreementDialog.class), 200);
        // what the player chose is sent to the server
        await("reject event", () -> server.events().stream()
                .filter(e -> e.contains("app_agreement_privacy_click_reject")).findFirst().orElse(null));
    }

    @Test
    public void splashAdShowsItsImageCountsDownOpensTheAdOnTapThenLoginStarts() throws Exception {
        JSONObject adv = server.data().getJSONObject("config").getJSONObject("adv");
        adv.put("is_show", true);
        adv.put("img_full", server.baseUrl() + "h5/splash.png");
        adv.put("img_normal", server.baseUrl() + "h5/splash.png");
        adv.put("jump_url", server.baseUrl() + "h5/ad");
        initSdk();
        AwSDK.getInstance().startLogin();
        TextView skip = view("SplashAdDialog", "tv_skip");
        // The countdown label starts at 4.
        assertTrue(skip.getText().toString().endsWith("4"));
        ImageView image = view("SplashAdDialog", "iv_splash");
        // Up to 250 waits of 20 ms, about five seconds. idle runs only the messages already due,
        // so the countdown's clock does not move while the image loads.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) { // the image loads while the countdown's clock stands
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        image.performClick();
        // Tapping the image opens the config's jump_url.
        assertEquals(server.baseUrl() + "h5/ad", shadowOf(activity).getNextStartedActivity().getDataString());
        // Login does not start while the splash ad is still showing.
        assertNull(shown("LoginDialog"));
        // Four seconds of looper time end the countdown, and the splash ad then gives way to
        // login.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(shown("SplashAdDialog"));
        dialog("LoginDialog");
    }

    @Test
    public void configFailureShowsRegainConfigDialogAndItsRetryGoesOn() throws Exception {
        server.setError("App/v39/config", 500);
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        dialog("RegainConfigDialog");
        // With code 0 the config answers normally again, so the retry can go on to onAgree.
        server.setError("App/v39/config", 0);
        click("RegainConfigDialog", "tv_regain");
        heard("AwPrivacyListener.onAgree");
        assertNull(shown("RegainConfigDialog"));
    }

    @Test
    public void server405ShowsItsMessageThenTheExit() throws Exception {
        server.setError("App/v39/config", 405);
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        // The toast must show the message the server's data holds for 405.
        String message = server.data().getJSONObject("messages").getString("405");
        await("405 toast", () -> message.equals(ShadowToast.getTextOfLatestToast()) ? message : null);
        // The loader queues an exit about 3000 ms ahead, and no retry dialog or privacy callback
        // follows.
        assertEquals(3000, exitQueuedBy(SdkConfigLoader.class), 200);
        assertNull(shown("RegainConfigDialog"));
        assertTrue(heard.isEmpty());
    }

    /** The delay of the exit the given class queued on the main looper; takes it off the queue. */
    private long exitQueuedBy(Class<?> owner) throws Exception {
        // Reads the queue's private linked list, from mMessages through each message's next, since
        // the public API offers no way to look at pending messages.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            String name = m.getCallback() == null ? "" : m.getCallback().getClass().getName();
            // Matches a callback whose class name starts with the owner's name plus "$" and
            // contains "$$Lambda", which is how the lambdas of that class are named here.
            if (name.startsWith(owner.getName() + "$") && name.contains("$$Lambda")) {
                // The delay is the message's due time minus the current uptime; for example, a
                // message due at now plus 2000 ms gives 2000.
                long delay = m.getWhen() - SystemClock.uptimeMillis();
                // Removing the callback stops the exit from running the next time the looper
                // idles.
                MainLooper.getInstance().removeCallbacks(m.getCallback());
                return delay;
            }
        }
        throw new AssertionError("no exit queued by " + owner.getSimpleName());
    }
}
