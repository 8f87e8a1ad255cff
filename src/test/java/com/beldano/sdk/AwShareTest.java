/*
 * Checks AwSDK's sharing to WeChat, QQ, Weibo and Douyin by watching which activities the game's
 * activity starts and which toasts appear. WeChat shares go through its API once the SDK is
 * initialised with an app id. Without that id, WeChat and QQ are launched directly, and Weibo, not
 * being installed, only produces a toast. A Douyin share's answer is fed back into
 * AwDYEntryActivity, which toasts the outcome and, on success, starts the game's activity class
 * again.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.beldano.sdk.douyinapi.AwDYEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.SdkTestBase;

public class AwShareTest extends SdkTestBase {

    private Intent started() throws InterruptedException {
        // Waits until the game's activity has started another activity and returns that intent.
        return await("an Activity started", () -> shadowOf(activity).getNextStartedActivity());
    }

    private void nothingStarted() {
        // Runs the posted work first, so a start queued by the share would be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void toast(String part) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so contains never meets a null.
        await("toast " + part, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part) ? part : null);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareTextCopiesTheTextAndSendsItToWeChat() throws Exception {
        AwSDK.getInstance().shareText(activity, "weixin", "come and play");
        nothingStarted(); // API not initialised yet
        initSdk();
        AwSDK.getInstance().shareText(activity, "weixin", "come and play");
        weChatAnswerReachesEntry();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("come and play", cm.getPrimaryClip().getItemAt(0).getText().toString());
        AwSDK.getInstance().shareText(activity, "weixin", "again"); // app id now known
        weChatAnswerReachesEntry();
    }

    @Test
    public void shareTextLaunchesWeChatWithoutAnAppIdAndLaunchesQqOrWeibo() throws Exception {
        // An empty WeChat app id makes the share launch WeChat's own launcher instead of going
        // through its API.
        server.data().put("weixin_appid", "");
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        initSdk();
        AwSDK sdk = AwSDK.getInstance();
        sdk.shareText(activity, "weixin", "hi");
        assertEquals("com.tencent.mm.ui.LauncherUI", started().getComponent().getClassName());
        sdk.shareText(activity, "qq", "hi");
        assertEquals("com.tencent.mobileqq.activity.SplashActivity", started().getComponent().getClassName());
        sdk.shareText(activity, "weibo", "hi");
        // Weibo is not installed, so only a toast appears and no activity starts.
        toast("请先安装新浪微博");
        nothingStarted();
    }

    @Test
    public void weChatSharePictureSendsABitmapOrTheImageAtAUrl() throws Exception {
        initSdk();
        AwSDK sdk = AwSDK.getInstance();
        // With neither a bitmap nor a URL, no share is made.
        sdk.weChatSharePicture(activity, null, "", 0);
        nothingStarted();
        sdk.weChatSharePicture(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, 0);
        weChatAnswerReachesEntry();
        sdk.weChatSharePicture(activity, null, server.baseUrl() + "img/share.png", 1);
        weChatAnswerReachesEntry();
    }

    @Test
    public void weChatShareUrlSendsTheLinkToWeChat() throws Exception {
        initSdk();
        AwSDK.getInstance().weChatShareUrl(activity, server.baseUrl() + "h5/gift", "Gift", "A gift", 0);
        weChatAnswerReachesEntry();
    }

    @Test
    public void shareDYAnswerToastsAndBringsTheGameBackOnSuccess() throws Exception {
        initSdk();
        // The picture has to exist for the Douyin share to succeed.
        File picture = File.createTempFile("share", ".png");
        picture.deleteOnExit();
        AwSDK.getInstance().shareDY(new ArrayList<>(List.of(picture.getPath())), 0);
        Intent answer = started();
        assertEquals(AwDYEntryActivity.class.getName(), answer.getComponent().getClassName());
        activity.finish(); // the game's Activity went away meanwhile
        AwDYEntryActivity entry = Robolectric.buildActivity(AwDYEntryActivity.class, answer).create().get();
        // The entry finishes as soon as it is created, after showing the result.
        assertTrue(entry.isFinishing());
        toast("分享成功");
        // On success the game's activity class is started again, even though its instance was
        // finished.
        assertEquals(activity.getClass().getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // A path that does not exist makes the share fail, with a failure toast and no return to
        // the game.
        AwSDK.getInstance().shareDY(new ArrayList<>(List.of(picture.getPath() + ".missing")), 0);
        entry = Robolectric.buildActivity(AwDYEntryActivity.class, started()).create().get();
        toast("发送失败：");
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
