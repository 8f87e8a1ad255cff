package com.beldano.sdk.floatball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.floatball.FloatBallManager;
import app.sdk.JsBridge;
import app.sdk.request.SdkRequests;
import testsupport.SdkTestBase;

public class FloatBallTest extends SdkTestBase {

    @Before
    public void freshFloatBall() throws Exception {
        // the float ball's singletons and switches as a new process has them
        for (Class<?> c : new Class<?>[]{FloatBallHelper.class, FloatBallManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field first = FloatBallHelper.class.getDeclaredField("isFirstLoad");
        first.setAccessible(true);
        first.set(null, true);
        FloatBallHelper.isClose = FloatBallHelper.isGameClose = FloatBallHelper.isLastLoadFloatUrl = false;
        SdkRequests.initialized = false;
        RollMsgView.isClosed = RollMsgView.isPushMode = false;
        RollMsgView.broadcastList = new ArrayList<>();
        RollMsgView.pushNoticeList = new ArrayList<>();
        RollMsgView.currentIndex = 0;
    }

    private View ball() throws InterruptedException {
        View ball = await("ball", () -> FloatBallHelper.get().floatBall == null ? null : FloatBallHelper.get().floatBall.iconView);
        return await("ball shown", () -> ball.getVisibility() == View.VISIBLE ? ball : null);
    }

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
        return (JsBridge) shadowOf(web).getJavascriptInterface("awsdk");
    }

    /** The page calls the bridge on WebView's own thread. */
    private void page(Runnable call) throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                error.set(e);
            }
        }, "JavaBridge");
        t.start();
        t.join();
        if (error.get() != null) throw new AssertionError(error.get());
    }

    @Test
    public void ballShowsAfterLoginHidesDocksAndTapOpensThePageWithToken() throws Exception {
        initSdk();
        loginNewUser("ball01");
        View ball = ball();
        AwSDK.getInstance().hintFloatBall();
        await("ball hidden", () -> ball.getVisibility() == View.GONE ? true : null);
        AwSDK.getInstance().showFloatBall();
        ball();
        await("docked after 5 s idle", () -> ball.getAlpha() < 1 ? true : null);
        tap(ball);
        WebView web = await("panel", () -> FloatBallHelper.get().webView);
        assertEquals(server.baseUrl() + "h5/float?token=" + MMKVUtils.getToken() + "&gravity=bottom&standard=1&version_name=3.0.6",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("awsdk") instanceof JsBridge);
        assertEquals(View.GONE, ball.getVisibility());
        click("FloatBallHelper", "float_layout");
        ball();
    }

    @Test
    public void noBallWhenTheConfigSaysNo() throws Exception {
        server.data().getJSONObject("config").getJSONObject("float_ball").put("is_float", 0);
        initSdk();
        loginNewUser("ball02");
        AwSDK.getInstance().showFloatBall();
        await("shown", () -> true);
        assertNull(FloatBallHelper.get().floatBall);
    }

    @Test
    public void pageToastsAndClosesAndShowsTheBall() throws Exception {
        JsBridge bridge = openPanel("js01");
        View ball = FloatBallHelper.get().floatBall.iconView;
        page(() -> bridge.toast("hello page"));
        await("toast", () -> "hello page".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        page(bridge::closeFloatBall);
        click("FloatBallHelper", "float_layout");
        AwSDK.getInstance().showFloatBall();
        await("closed", () -> true);
        assertEquals(View.GONE, ball.getVisibility());
        page(bridge::showFloatBall);
        ball();
    }

    @Test
    public void pageOpensTheSdkDialogs() throws Exception {
        JsBridge bridge = openPanel("js02");
        page(bridge::showHintMsg);
        assertTrue(((TextView) view("DeviceInfoDialog", "tv_userid")).getText().toString().endsWith("js02"));
        page(bridge::changeLogin);
        dialog("SwitchAccountDialog");
        page(bridge::bindPhone);
        dialog("BindPhoneDialog");
        page(bridge::changePassword);
        click("AlterPasswordDialog", "tv_forget_pw");
        dialog("ForgetPwdDialog");
    }

    @Test
    public void pageSetsTheAccountAlias() throws Exception {
        JsBridge bridge = openPanel("js03");
        page(bridge::setAccountAlias);
        type("AliasDialog", "et_account_alias", "Hero");
        click("AliasDialog", "tv_alter");
        await("alias", () -> "Hero".equals(MMKVUtils.getUserInfo().show_account) ? true : null);
        assertNull(shown("AliasDialog"));
    }
}
