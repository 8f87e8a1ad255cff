/*
 * Robolectric tests that take the game's part against the SDK and the HTTP server stub from
 * SdkTestBase. Each test edits server.data() before initSdk and logs a user in. It then drives
 * dialogs by class name through the type, click, dialog, shown and view helpers, and checks
 * listener calls recorded by hear and heard. Timed reminders are never waited out: pending takes
 * the matching task off the SDK's scheduled executor, and the test runs it at once. The update
 * tests also serve a real package and follow the download through to the installer intent.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.download.InstallApkUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.AwDialog;
import app.dialog.AppUpdater;
import app.dialog.IndulgeHintDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankingBannerDialog;
import app.dialog.RealNameAuthDialog;
import app.sdk.LoginApi;
import testsupport.SdkTestBase;

/** Real-name auth, play-time limits, post-login notices and app update, as a game drives them. */
public class AccountCareTest extends SdkTestBase {
    /**
     * Identity numbers for an adult and a minor user; the auth assertions below expect the date
     * 1990-03-07 for ADULT_ID.
     */
    static final String ADULT_ID = "110101199003074514";
    static final String MINOR_ID = "110101201503074529";

    @Override
    protected void initSdk() throws InterruptedException {
        // AppUpdater's flags are static, so clearing them keeps one test's update state out of the
        // next.
        super.initSdk();
        // reset once the SDK has its activity: AppUpdater reads its labels from it when first touched
        AppUpdater.checking = AppUpdater.dialogShowing = false;
    }

    @Test
    public void realNameDialogHintsBadInputAndCertifies() throws Exception {
        initSdk();
        loginNewUser("care01");
        AwSDK.getInstance().setUserAuthListener(hear(UserAuthListener.class));
        AwSDK.getInstance().showAuthNameDialog();
        // A name made only of Latin letters is refused with the input-name hint.
        type("RealNameAuthDialog", "et_name", "Zhang");
        click("RealNameAuthDialog", "tv_certification");
        toast(ResourceUtil.getString("aw_please_input_name"));
        type("RealNameAuthDialog", "et_name", "张三");
        // This number differs from ADULT_ID only in its last digit, and it is refused with the
        // wrong-ID toast.
        type("RealNameAuthDialog", "et_idcard", "110101199003074515");
        click("RealNameAuthDialog", "tv_certification");
        toast("请输入正确的身份证号码");
        type("RealNameAuthDialog", "et_idcard", ADULT_ID);
        click("RealNameAuthDialog", "tv_certification");
        // The callback's arguments are checked as 1, 1, a number, then the birth date. The number
        // in third place varies, so it is matched with \d+.
        assertTrue(heard("UserAuthListener.isAuth").matches("UserAuthListener.isAuth\\[1, 1, \\d+, 1990-03-07]"));
        assertNull(shown("RealNameAuthDialog"));
    }

    @Test
    public void showAuthNameListenerReplacesTheDialog() throws Exception {
        initSdk();
        loginNewUser("care02");
        AwSDK.getInstance().setShowAuthNameListener(hear(ShowAuthNameListener.class));
        AwSDK.getInstance().showAuthNameDialog();
        // Once a ShowAuthNameListener is set it takes over: it is called with true and false, and
        // no dialog opens.
        assertEquals("ShowAuthNameListener.showAuthName[true, false]", heard("ShowAuthNameListener"));
        assertNull(shown("RealNameAuthDialog"));
    }

    @Test
    public void applyAuthNameCertifiesAndAnAdultPlaysOnAfterLogin() throws Exception {
        initSdk();
        loginNewUser("care03");
        AwSDK.getInstance().setUserAuthListener(hear(UserAuthListener.class));
        AwSDK.getInstance().applyAuthName(activity, "张三", ADULT_ID);
        assertTrue(heard("UserAuthListener.isAuth").matches("UserAuthListener.isAuth\\[1, 1, \\d+, 1990-03-07]"));
        toast(ResourceUtil.getString("aw_auth_success"));
        // Clearing the record lets the next heard check match only calls made by the following
        // login.
        heard.clear();
        // A fresh login for the account that is now certified must report it as certified, with 1
        // as the first argument.
        LoginApi.loginAccount("care03", MD5Util.md5Encode("pw123456"), null, null, "LOGIN_USER");
        heard("UserAuthListener.isAuth[1");
        AwSDK.getInstance().enterGameMain();
        dialog("NoticeDialog");
        assertNull(pending(3600)); // neither the real-name reminder nor a play-time limit is due
        // pending only matches delays within 30 s below its argument, so these two calls check the
        // windows of 3570 to 3600 s and 5370 to 5400 s.
        assertNull(pending(5400));
        assertNull(shown("RealNameAuthDialog"));
        assertNull(shown("IndulgeHintDialog"));
    }

    @Test
    public void certifiedMinorGetsTheIndulgeHintWhenTheDailyTimeEnds() throws Exception {
        // The daily limit is set to 5000 s so that the play-time task can be found with
        // pending(5000).
        server.data().getJSONObject("config").getJSONObject("name_auth").put("workday_limit", 5000);
        initSdk();
        loginNewUser("care04");
        AwSDK.getInstance().applyAuthName(activity, "李四", MINOR_ID);
        toast(ResourceUtil.getString("aw_auth_success"));
        heard.clear();
        LoginApi.loginAccount("care04", MD5Util.md5Encode("pw123456"), null, null, "LOGIN_USER");
        heard("LoginListener.onLoginSuccess");
        // The limit task is taken off the timer, so the hint stays hidden until the test runs the
        // task by hand.
        Runnable hint = await("the play-time schedule", () -> pending(5000));
        assertNull(shown("IndulgeHintDialog"));
        hint.run();
        TextView msg = view("IndulgeHintDialog", "tv_msg");
        assertEquals(ResourceUtil.getString("aw_indulge_hint"), msg.getText().toString());
        assertTrue(view("IndulgeHintDialog", "tv_confirm").hasOnClickListeners()); // confirm ends the process
        // Switching account logs the user out, and the login listener hears onLogout with 3.
        click("IndulgeHintDialog", "tv_switch_account");
        heard("LoginListener.onLogout[3]");
    }

    @Test
    public void indulgeHintListenerReplacesTheDialog() throws Exception {
        // With a zero daily limit the hint is due as soon as the minor is certified, and it goes
        // to the listener instead of the dialog.
        server.data().getJSONObject("config").getJSONObject("name_auth").put("workday_limit", 0);
        initSdk();
        AwSDK.getInstance().setShowIndulgeHintListener(hear(ShowIndulgeHintListener.class));
        loginNewUser("care05");
        AwSDK.getInstance().applyAuthName(activity, "李四", MINOR_ID);
        heard("ShowIndulgeHintListener.showIndulgeHint");
        assertNull(shown("IndulgeHintDialog"));
    }

    @Test
    public void uncertifiedGetsTheRealNameDialogAfterTheAllowedTime() throws Exception {
        // With exp_limit at 4000 s, the uncertified user's reminder is queued about 4000 s after
        // login and is taken with pending(4000).
        server.data().getJSONObject("config").getJSONObject("name_auth").put("exp_limit", 4000);
        initSdk();
        loginNewUser("care06");
        Runnable remind = await("the real-name schedule", () -> pending(4000));
        assertNull(shown("RealNameAuthDialog"));
        remind.run();
        dialog("RealNameAuthDialog");
    }

    @Test
    public void enterGameMainShowsNoticesRankingAndTheBindPhonePrompt() throws Exception {
        JSONObject config = server.data().getJSONObject("config");
        // Set to 0 so that the visitor registered during this test is asked to bind a phone.
        config.getJSONObject("bind_phone").put("reg_after_day", 0);
        String pic = server.baseUrl() + "h5/pic.png";
        // Three notices that show one after another: text, image, then activity. All use
        // EVERY_TIME, so none is skipped for having been seen before.
        server.data().put("notice", JSON.parseArray("[{type:'TEXT',title:'公告',content:'欢迎',button_text:'知道了',freq:'EVERY_TIME',jump_link:''},"
                + "{type:'IMAGE',pic:'" + pic + "',jump_link:'',freq:'EVERY_TIME'},{type:'ACT',pic:'" + pic + "',jump_link:'',freq:'EVERY_TIME'}]"));
        server.data().put("ranking", JSON.parseArray("[{img_normal:'" + pic + "',jump_url:''}]"));
        initSdk();
        AwSDK.getInstance().startLogin();
        // Registers a visitor account, which logs the game in.
        LoginApi.registerAccount(null, null, null, null, "LOGIN_VISITOR", false);
        heard("LoginListener.onLoginSuccess");
        AwSDK.getInstance().enterGameMain();
        assertEquals("欢迎", this.<TextView>view("NoticeDialog", "tv_msg").getText().toString());
        click("NoticeDialog", "tv_exit");
        AwDialog image = dialog("NoticeDialog");
        click("NoticeDialog", "iv_close");
        // The activity notice reuses the NoticeDialog name, so the wait is for a dialog object
        // other than the image one that was just closed.
        await("the act notice", () -> shown("NoticeDialog") != image ? shown("NoticeDialog") : null);
        click("NoticeDialog", "iv_close");
        // After the notices come the ranking banner and then the bind-phone dialog.
        click("RankingBannerDialog", "iv_close");
        type("BindPhoneDialog", "et_phone", "13800000000");
        click("BindPhoneDialog", "tv_send");
        // The server keeps the SMS code it issued for this number, and the test reads it back to
        // type it in.
        String code = await("the code", () -> server.smsCode("13800000000"));
        type("BindPhoneDialog", "et_verify", code);
        click("BindPhoneDialog", "tv_bind");
        toast(ResourceUtil.getString("aw_bind_success"));
        assertNull(shown("BindPhoneDialog"));
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
    }

    @Test
    public void closeServerNoticeOffersOnlyTheExit() throws Exception {
        server.data().put("notice", JSON.parseArray("[{type:'CLOSESERVER',content:'停服维护',freq:'EVERY_TIME',jump_link:''}]"));
        initSdk();
        loginNewUser("care08");
        AwSDK.getInstance().enterGameMain();
        AwDialog notice = dialog("NoticeDialog");
        assertEquals(ResourceUtil.getString("aw_close_server_notice"), this.<TextView>view("NoticeDialog", "tv_title").getText().toString());
        assertEquals(ResourceUtil.getString("aw_exit_game"), this.<TextView>view("NoticeDialog", "tv_exit").getText().toString());
        // Back must not close a close-server notice.
        back(notice);
        assertTrue(notice.isShowing()); // tapping the exit button ends the process: the test stops here
    }

    @Test
    public void noticesWithoutFrequencyOrLinkAreShownOrSkippedInTurn() throws Exception {
        String pic = "pic:'" + server.baseUrl() + "h5/pic.png'";
        // The notices have no freq or jump_link. The first image has nothing to open, while the
        // second image carries a jump_menu.
        server.data().put("notice", JSON.parseArray("[{type:'TEXT',content:'欢迎'},{type:'IMAGE'," + pic + "},{type:'IMAGE'," + pic
                + ",jump_menu:'" + server.baseUrl() + "h5/user'}]"));
        initSdk();
        loginNewUser("care15");
        AwSDK.getInstance().enterGameMain();
        click("NoticeDialog", "tv_exit");
        // After the text notice, the dialog uses the rank layout and index is 2, so the third
        // notice is showing.
        assertEquals("aw_dialog_rank", dialog("NoticeDialog").getLayoutName());
        assertEquals(2, NoticeDialog.index); // the image with nothing to open was skipped
    }

    @Test
    public void realNameAskedOnAClosedScreenShowsOnTheNextScreen() throws Exception {
        initSdk();
        loginNewUser("care16");
        // With the activity finished, the request still reaches the server, but the dialog has no
        // screen to show on.
        activity.finish();
        AwSDK.getInstance().showAuthNameDialog();
        await("the request seen", () -> server.events().stream().anyMatch(e -> e.contains("app_realname_open")) ? true : null);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get(); // the game's screen is made anew
        // onCreate gives the new activity to the SDK. Asking again puts the dialog on that
        // activity, as the base-context check proves.
        AwSDK.getInstance().onCreate(next);
        AwSDK.getInstance().showAuthNameDialog();
        assertSame(next, ((ContextWrapper) dialog("RealNameAuthDialog").getContext()).getBaseContext());
    }

    /**
     * Makes the version data offer version 2.0 from the stub's apk path. In the tests below, type
     * 1 gives the optional dialog and type 2 the forced one.
     */
    private void update(int type) {
        JSONObject version = server.data().getJSONObject("version");
        version.put("update_url", server.baseUrl() + "apk/game.apk");
        version.put("update_type", type);
        version.put("version_name", "2.0");
    }

    @Test
    public void optionalUpdateCanBeCancelledAndNoticesGoOn() throws Exception {
        update(1);
        initSdk();
        loginNewUser("care09");
        AwSDK.getInstance().enterGameMain();
        click("AppUpdater", "tv_cancel");
        dialog("NoticeDialog");
    }

    @Test
    public void forcedUpdateHasNoCancelAndIgnoresBack() throws Exception {
        update(2);
        initSdk();
        loginNewUser("care10");
        AwDialog updater = dialog("AppUpdater");
        // A forced update hides the cancel button.
        assertEquals(View.GONE, view("AppUpdater", "tv_cancel").getVisibility());
        back(updater);
        assertTrue(updater.isShowing());
    }

    @Test
    public void anUpdateOutsideItsReminderWindowLetsTheNoticesGoOn() throws Exception {
        update(1); // notice_mode: remind within 1 day of the last showing
        initSdk();
        // The last showing is moved back 2 × 86400 s, two days in seconds, which is outside the
        // one-day window, so no update dialog appears.
        MMKVUtils.resetShowVersionDialogTime(System.currentTimeMillis() / 1000 - 2 * 86400);
        loginNewUser("care14");
        AwSDK.getInstance().enterGameMain();
        dialog("NoticeDialog");
        assertNull(shown("AppUpdater"));
    }

    @Test
    public void versionCheckFailureOffersARetry() throws Exception {
        // An HTTP 500 on the version check brings up the retry dialog. Setting the error back to 0
        // then lets the retry reach the notices.
        server.setError("game_version", 500);
        initSdk();
        loginNewUser("care11");
        AwSDK.getInstance().enterGameMain();
        dialog("RegainVersionDialog");
        server.setError("game_version", 0);
        click("RegainVersionDialog", "tv_regain");
        dialog("NoticeDialog");
    }

    @Test
    public void updateDownloadsResumesAfterABreakAndHandsTheApkToTheInstaller() throws Exception {
        byte[] apk = apk();
        server.putFile("apk/game.apk", apk);
        // The stub breaks the transfer halfway; the download must resume and end with the whole
        // file.
        server.breakFileAt(apk.length / 2);
        update(1);
        // Mounted external storage is needed because the file is written under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        loginNewUser("care12");
        click("AppUpdater", "tv_update");
        TextView percent = view("AppUpdater", "tv_percent");
        TextView speed = view("AppUpdater", "tv_speed");
        // Megabytes to two places, as the dialog shows them; the break sits at half the package.
        String atBreak = BigDecimal.valueOf(apk.length / 2)
                .divide(BigDecimal.valueOf(1024 * 1024), 2, RoundingMode.HALF_UP).doubleValue() + "M/";
        // For a 3,145,728-byte package, the break falls at 1,572,864 bytes. Dividing to two places
        // gives 1.50, and doubleValue prints 1.5, so the expected prefix is 1.5M/.
        await("progress", () -> percent.getText().toString().startsWith(atBreak) ? percent : null);
        // The speed reads 0.0M/S while the transfer is stalled at the break.
        await("the break", () -> speed.getText().toString().equals("0.0M/S") ? speed : null);
        // Without install permission, the SDK first opens the unknown-sources settings screen for
        // a result.
        Intent settings = await("the install permission request", () -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "awsdk/download/game_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Granting the permission and returning the result makes the SDK start the installer, with
        // a content URI for the downloaded file.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        AwSDK.getInstance().onActivityResult(InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.beldano.sdk.fileprovider/aw_download/game_2.0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A real package (the build's aapt output). */
    private byte[] apk() throws Exception {
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        // Reads the path of the resource package the Android build writes for unit tests, so the
        // download carries real package bytes.
        return Files.readAllBytes(Paths.get(build.getProperty("android_resource_apk")));
    }

    @Test
    public void updateDownloadsFromAServerThatSendsNoLength() throws Exception {
        byte[] apk = apk();
        server.putFile("apk/game.apk", apk);
        // The server leaves out the content length, yet the file must still arrive complete and
        // reach the install step.
        server.noFileLength();
        update(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        loginNewUser("care15");
        click("AppUpdater", "tv_update");
        await("the install permission request", () -> shadowOf(activity).getNextStartedActivityForResult());
        File file = new File(Environment.getExternalStorageDirectory(), "awsdk/download/game_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aBrokenDownloadIsDeletedWithAHint() throws Exception {
        // 4096 zero bytes are not a valid package. After the download the SDK shows the failure
        // hint, deletes the file and restores the button text.
        server.putFile("apk/game.apk", new byte[4096]);
        update(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initSdk();
        loginNewUser("care13");
        click("AppUpdater", "tv_update");
        toast(ResourceUtil.getString("aw_apk_fail_hint"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "awsdk/download/game_2.0.apk").exists());
        assertEquals(AppUpdater.promptlyUpdateText, this.<TextView>view("AppUpdater", "tv_update").getText().toString());
    }

    /** A play-time task AuthManager scheduled for about the given seconds from now, taken off the timer. */
    private Runnable pending(long seconds) {
        // The cast relies on the SDK's scheduled executor being a ScheduledThreadPoolExecutor,
        // whose queue can be searched and edited.
        ScheduledThreadPoolExecutor timer = (ScheduledThreadPoolExecutor) AppExecutors.getInstance().scheduledExecutor();
        for (Runnable task : timer.getQueue()) {
            long delay = ((ScheduledFuture<?>) task).getDelay(TimeUnit.SECONDS);
            // Matches a task whose remaining delay lies in the window from seconds − 30 to
            // seconds. For example, pending(4000) accepts 3971 to 4000 s, which allows for time
            // passed since the task was scheduled. getDelay truncates to whole seconds.
            if (!((ScheduledFuture<?>) task).isDone() && delay > seconds - 30 && delay <= seconds) {
                // Removing the task stops the timer from running it, so it runs only when the
                // caller invokes it.
                timer.remove(task);
                return task;
            }
        }
        return null;
    }

    private void toast(String text) throws InterruptedException {
        // Waits until a toast with exactly this text has been shown.
        await("toast " + text, () -> ShadowToast.showedToast(text) ? text : null);
    }

    private void back(AwDialog dialog) {
        // Sends a full key press, down then up, and then idles the main looper so the dialog has
        // handled it before the assertions run.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
