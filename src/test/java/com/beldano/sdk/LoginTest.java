/*
 * Drives the SDK's login flows end to end through its dialogs inside a Robolectric activity,
 * against the test server that SdkTestBase supplies. Each test calls init, or first changes server
 * data and then calls init. It then triggers startLogin, fastLogin, logout or a bridge call,
 * clicks and types into dialogs found by view id, and checks what reached the game through the
 * LoginListener recorded in users and heard. Helpers such as serverAccount, serverPhoneAccount and
 * saved create accounts straight through the request layer, so a test can start from server or
 * local state without walking the UI. Every wait polls a supplier that answers null until the
 * expected view, code or toast is there.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.xxtea.XXTEA;

import adapter.BaseRecyclerAdapter;
import app.base.BaseHttpResult;
import app.base.ResultCallback;
import app.dialog.NoticeDialog;
import app.sdk.JsBridge;
import app.sdk.LoginApi;
import app.sdk.request.AccountApi;
import app.sdk.request.SdkRequests;
import testsupport.SdkTestBase;

public class LoginTest extends SdkTestBase {
    /**
     * Users in the order onLoginSuccess delivered them; tests read users.get(0) as the first
     * login, which holds because JUnit builds a new LoginTest for each test method.
     */
    private final List<LoginResultBean.DataBean> users = new ArrayList<>();

    /** initSdk, then a login listener that keeps what the game receives. */
    private void init() throws InterruptedException {
        initSdk();
        // The listener records each callback twice: the full bean in users for field checks, and a
        // string such as LoginListener.onLoginSuccess[player1] in heard for exact comparison.
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                users.add(user);
                heard.add("LoginListener.onLoginSuccess[" + user.account + "]");
            }

            public void onLogout(int type) {
                // Only the type number is recorded; tests here expect 2 when a rejected token or a
                // pay before login sends the player back, 4 after logout() and 1 after confirming
                // SwitchAccountDialog.
                heard.add("LoginListener.onLogout[" + type + "]");
            }
        });
    }

    /** An account the server knows, made without logging this device in. */
    private LoginResultBean.DataBean serverAccount(String account, String pw) {
        // Blocks on the register request's first result and returns its data; the password is sent
        // MD5-hashed, the same form later compared with MMKVUtils.getUserInfo().pwd.
        return AccountApi.loginApi().getRegisterResult(
                LoginApi.buildRequestParams(account, null, MD5Util.md5Encode(pw), null, "LOGIN_USER")).blockingFirst().data;
    }

    /** A phone account the server knows (its first password comes back as new_user_pwd). */
    private LoginResultBean.DataBean serverPhoneAccount(String phone) throws InterruptedException {
        // The empty ResultCallback ignores the send response; the code is read from the test
        // server instead.
        SdkRequests.sendRegisterVerifyCode(activity, phone, "login", new ResultCallback<BaseHttpResult>() {});
        String code = await("sms code", () -> server.smsCode(phone));
        // Code login for a fresh number creates the account, and its data carries new_user_pwd,
        // which the phone-password and forgotten-password tests reuse.
        return AccountApi.loginApi().getLoginResult(
                LoginApi.buildRequestParams(null, phone, null, code, "LOGIN_PHONE")).blockingFirst().data;
    }

    /** The rows a dialog's list shows, once laid out. */
    private List<View> rows(String dialog) throws InterruptedException {
        // The list is looked up once, and its children are reread on each poll; the supplier
        // answers null while nothing is laid out, so an empty list keeps waiting instead of
        // yielding an empty result.
        RecyclerView list = view(dialog, "recyclerView");
        return await(dialog + " rows", () -> {
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
            return rows.isEmpty() ? null : rows;
        });
    }

    /**
     * Maps a row view back to the login type string at its adapter position; this is what
     * tapLoginType and the first test compare against.
     */
    private String loginType(View item) {
        RecyclerView list = (RecyclerView) item.getParent();
        return (String) ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).data.get(list.getChildAdapterPosition(item));
    }

    /** The player ticks the agreement and taps a login type in LoginDialog's list. */
    private void tapLoginType(String type) throws InterruptedException {
        // Ticks the agreement only when it is not yet selected, because a second click would
        // untick it; without the tick a row tap only toasts, as the refusal test shows.
        if (!view("LoginDialog", "iv_select").isSelected()) click("LoginDialog", "iv_select");
        for (View item : rows("LoginDialog")) {
            if (type.equals(loginType(item))) {
                // In landscape a row holds a bt_login_type button that takes the tap; in portrait
                // the row itself is clicked.
                View button = item.findViewById(ResourceUtil.getId(activity, "bt_login_type")); // landscape
                (button != null ? button : item).performClick();
                return;
            }
        }
        // Fails when no laid-out row has that type, for example LOGIN_VISITOR before
        // tv_more_login_type switches to the second list.
        throw new AssertionError(type + " not shown");
    }

    private void toast(String text) throws InterruptedException {
        // Only the newest toast counts, so each expected text must be the latest toast at some
        // poll; an earlier toast with the same text would satisfy it at once.
        await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    @Test
    public void startLoginShowsTheConfiguredLoginTypesAndPasswordLoginReachesTheGame() throws Exception {
        init();
        // The account exists on the server before the dialog opens, so the typed password is
        // accepted.
        serverAccount("player1", "secret1");
        AwSDK.getInstance().startLogin();
        List<String> shown = new ArrayList<>();
        for (View item : rows("LoginDialog")) shown.add(loginType(item));
        // The default server config lists phone login first and account login second.
        assertEquals(List.of("LOGIN_PHONE", "LOGIN_USER"), shown);
        tapLoginType("LOGIN_USER");
        type("PasswordLoginDialog", "et_account", "player1");
        type("PasswordLoginDialog", "et_pw", "secret1");
        click("PasswordLoginDialog", "tv_login");
        assertEquals("LoginListener.onLoginSuccess[player1]", heard("LoginListener.onLoginSuccess"));
        // The token handed to the game is the same one stored locally.
        assertEquals(MMKVUtils.getToken(), users.get(0).token);
        assertFalse(users.get(0).token.isEmpty());
    }

    @Test
    public void loginRefusalsShowTheServerMessageOrTheCodesHint() throws Exception {
        init();
        serverAccount("player1", "secret1");
        AwSDK.getInstance().startLogin();
        // Row 1 is LOGIN_USER, per the first test's order; the agreement is still unticked here.
        rows("LoginDialog").get(1).performClick(); // agreement not ticked
        toast(ResourceUtil.getString("aw_read_agree_agreement"));
        assertNull(shown("PasswordLoginDialog"));
        tapLoginType("LOGIN_USER");
        // Each field problem is caught in turn: an empty account, then a password shorter than six
        // characters, and only then a server call.
        click("PasswordLoginDialog", "tv_login");
        toast(ResourceUtil.getString("aw_please_input_account"));
        type("PasswordLoginDialog", "et_account", "player1");
        click("PasswordLoginDialog", "tv_login");
        toast("请输入6-20位密码");
        // wrong12 has seven characters, so it passes the length check and reaches the server,
        // which refuses it.
        type("PasswordLoginDialog", "et_pw", "wrong12");
        click("PasswordLoginDialog", "tv_login");
        toast("账号或密码错误");
        // A refused login leaves the password dialog open for another try.
        assertTrue(dialog("PasswordLoginDialog").isShowing());
        // Only the privacy agreement callback was recorded, so no login or logout reached the game
        // during the refusals.
        assertEquals(List.of("AwPrivacyListener.onAgree[]"), heard);
    }

    @Test
    public void registrationLogsInAsTheNewAccount() throws Exception {
        init();
        AwSDK.getInstance().startLogin();
        tapLoginType("LOGIN_USER");
        click("PasswordLoginDialog", "tv_register");
        type("AccountRegisterDialog", "et_account", "newbie1");
        type("AccountRegisterDialog", "et_pw", "secret1");
        click("AccountRegisterDialog", "tv_register");
        assertEquals("LoginListener.onLoginSuccess[newbie1]", heard("LoginListener.onLoginSuccess"));
        // new_user is 1 for an account that registration has just created.
        assertEquals(1, users.get(0).new_user);
    }

    @Test
    public void fastLoginGivesAVisitorAccount() throws Exception {
        init();
        // fastLogin logs in without any dialog interaction.
        AwSDK.getInstance().fastLogin();
        heard("LoginListener.onLoginSuccess");
        assertEquals("LOGIN_VISITOR", users.get(0).type);
        assertTrue(users.get(0).account.startsWith("yk"));
    }

    @Test
    @Config(qualifiers = "land")
    public void visitorLoginFromTheLandscapeLoginDialog() throws Exception {
        init();
        AwSDK.getInstance().startLogin();
        // The visitor type sits in the second list, which tv_more_login_type switches to.
        click("LoginDialog", "tv_more_login_type");
        // The land qualifier must show up in Constants.IS_LANDSCAPE; tapLoginType then clicks the
        // row's bt_login_type button.
        assertTrue(Constants.IS_LANDSCAPE);
        tapLoginType("LOGIN_VISITOR");
        heard("LoginListener.onLoginSuccess");
        assertEquals("LOGIN_VISITOR", users.get(0).type);
    }

    @Test
    public void phoneLoginSendsACodeWithCountdownThenLogsInByCode() throws Exception {
        init();
        AwSDK.getInstance().startLogin();
        tapLoginType("LOGIN_PHONE");
        type("PhoneLoginDialog", "et_phone", "13800000001");
        click("PhoneLoginDialog", "tv_send");
        String code = await("sms code", () -> server.smsCode("13800000001"));
        TextView send = view("PhoneLoginDialog", "tv_send");
        // The send button becomes disabled once the countdown starts; the supplier answers
        // non-null only then.
        await("countdown", () -> send.isEnabled() ? null : "");
        // The first countdown text ends in 59), one second below the sixty the looper is advanced
        // by next.
        assertTrue(send.getText().toString(), send.getText().toString().endsWith("59)"));
        // Running the main looper sixty seconds ahead finishes the countdown, so the button is
        // back to the aw_send text and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals(ResourceUtil.getString("aw_send"), send.getText().toString());
        assertTrue(send.isEnabled());
        type("PhoneLoginDialog", "et_verify", code);
        click("PhoneLoginDialog", "tv_login");
        heard("LoginListener.onLoginSuccess");
        assertEquals("13800000001", users.get(0).mobile);
    }

    @Test
    public void phoneLoginWithPassword() throws Exception {
        init();
        // The owner is created server-side by code login, so its first password is known from
        // new_user_pwd.
        LoginResultBean.DataBean owner = serverPhoneAccount("13800000002");
        AwSDK.getInstance().startLogin();
        tapLoginType("LOGIN_PHONE");
        // bt_pd_login switches the phone dialog to password mode, where et_pw is typed.
        click("PhoneLoginDialog", "bt_pd_login");
        type("PhoneLoginDialog", "et_phone", "13800000002");
        type("PhoneLoginDialog", "et_pw", owner.new_user_pwd);
        click("PhoneLoginDialog", "tv_login");
        // The account name comes from the server, so it is taken from owner.account.
        assertEquals("LoginListener.onLoginSuccess[" + owner.account + "]", heard("LoginListener.onLoginSuccess"));
    }

    /** Config with one-key login first and the one-key service's secret, as the server sends it. */
    private void oneKeyConfig() {
        // Edits the server's config JSON in place; both one-key tests call this before init.
        JSONObject config = server.data().getJSONObject("config");
        // With one-key first, startLogin logs in through the one-key service without ever showing
        // LoginDialog.
        config.put("login_type1", List.of("LOGIN_ONEKEY", "LOGIN_USER"));
        // The secret is encrypted with XXTEA under APP_KEY and sent as Base64 text under the
        // android key.
        config.put("aliyun_client_onekey", Map.of("android", XXTEA.encryptToBase64String("onekey-secret", APP_KEY)));
    }

    @Test
    public void oneKeyLoginThroughTheOneKeyService() throws Exception {
        oneKeyConfig();
        init();
        AwSDK.getInstance().startLogin();
        heard("LoginListener.onLoginSuccess");
        assertEquals("LOGIN_ONEKEY", users.get(0).type);
        assertNull(shown("LoginDialog"));
    }

    @Test
    public void oneKeyFailureFallsBackToThePhoneDialog() throws Exception {
        oneKeyConfig();
        // failCode is static, so the finally block resets it; otherwise one-key login would keep
        // failing in later tests.
        PhoneNumberAuthHelper.failCode = "600002";
        try {
            init();
            AwSDK.getInstance().startLogin();
            // The failed one-key attempt opens PhoneLoginDialog instead of logging in.
            dialog("PhoneLoginDialog");
        } finally {
            PhoneNumberAuthHelper.failCode = null;
        }
        assertTrue(users.isEmpty());
    }

    /** The WeChat app answers by starting the SDK's entry Activity. */
    private void weChatAnswers() throws InterruptedException {
        // Robolectric records started activities instead of launching them, so the answer is taken
        // from the recorded intents and WXEntryActivity is built and created with it by hand.
        Intent answer = await("WeChat answer", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void weChatLoginThroughTheEntryActivity() throws Exception {
        init();
        AwSDK.getInstance().startLogin();
        click("LoginDialog", "tv_more_login_type");
        tapLoginType("LOGIN_WEIXIN");
        weChatAnswers();
        heard("LoginListener.onLoginSuccess");
        assertEquals("LOGIN_WEIXIN", users.get(0).type);
    }

    @Test
    public void weChatLoginThatMustBindAPhoneLogsInAfterBinding() throws Exception {
        // A 406 from the unified login endpoint makes the WeChat login ask for a phone binding in
        // BindPhoneDialog before it completes.
        server.setError("Login/v14/unified", 406);
        init();
        AwSDK.getInstance().startLogin();
        click("LoginDialog", "tv_more_login_type");
        tapLoginType("LOGIN_WEIXIN");
        weChatAnswers();
        type("BindPhoneDialog", "et_phone", "13800000003");
        click("BindPhoneDialog", "tv_send");
        type("BindPhoneDialog", "et_verify", await("sms code", () -> server.smsCode("13800000003")));
        click("BindPhoneDialog", "tv_bind");
        heard("LoginListener.onLoginSuccess");
        assertEquals("13800000003", users.get(0).mobile);
        assertNull(shown("BindPhoneDialog"));
    }

    /** Accounts an earlier run saved; token "" is what a logout leaves, null keeps the server's. */
    private void saved(String token, String... accounts) {
        for (String account : accounts) {
            // Each account comes from a fresh server registration; a non-null token replaces the
            // server's, and the later account saved is the one FastLoginDialog shows first.
            LoginResultBean.DataBean user = serverAccount(account, "secret1");
            if (token != null) user.token = token;
            MMKVUtils.saveUserInfo(user);
        }
    }

    private String rowAccount(View row) {
        return ((TextView) row.findViewById(ResourceUtil.getId(activity, "tv_account"))).getText().toString();
    }

    @Test
    public void savedAccountsShowFastLoginDialogAndChoosingOneLogsIn() throws Exception {
        init();
        // Empty tokens stand for logged-out accounts, so FastLoginDialog is offered instead of an
        // automatic login.
        saved("", "player1", "player2");
        AwSDK.getInstance().startLogin();
        TextView current = view("FastLoginDialog", "tv_account");
        assertEquals("player2", current.getText().toString());
        // rl_tag opens the list of saved accounts.
        click("FastLoginDialog", "rl_tag");
        List<View> rows = rows("FastLoginDialog");
        assertEquals("player1", rowAccount(rows.get(1)));
        // Choosing a row makes it the current account in tv_account.
        rows.get(1).performClick();
        assertEquals("player1", current.getText().toString());
        // FastLoginDialog has its own agreement box, which must be ticked before tv_login works.
        click("FastLoginDialog", "iv_select");
        click("FastLoginDialog", "tv_login");
        assertEquals("LoginListener.onLoginSuccess[player1]", heard("LoginListener.onLoginSuccess"));
    }

    @Test
    public void removingASavedAccountAndChoosingAnotherAccount() throws Exception {
        init();
        saved("", "player1", "player2");
        AwSDK.getInstance().startLogin();
        click("FastLoginDialog", "rl_tag");
        // Deleting row 1 removes player1 from the stored list, leaving only player2.
        rows("FastLoginDialog").get(1).findViewById(ResourceUtil.getId(activity, "iv_delete")).performClick();
        assertEquals(1, MMKVUtils.getUserInfoList().size());
        assertEquals("player2", MMKVUtils.getUserInfoList().get(0).account);
        click("FastLoginDialog", "tv_other_login");
        dialog("LoginDialog");
    }

    @Test
    public void otherLoginOpensOnTheFirstListAgainAfterLeavingFromTheSecond() throws Exception {
        init();
        saved("", "player1");
        AwSDK.getInstance().startLogin();
        click("FastLoginDialog", "tv_other_login");
        click("LoginDialog", "tv_more_login_type");
        // Going back while the second list shows returns to FastLoginDialog.
        dialog("LoginDialog").onBackPressed(); // the player leaves from the second list
        click("FastLoginDialog", "tv_other_login");
        // The reopened dialog starts on the first list, so a single tv_more_login_type tap leads
        // to the second list holding WeChat and visitor login.
        click("LoginDialog", "tv_more_login_type");
        RecyclerView list = view("LoginDialog", "recyclerView");
        assertEquals(List.of("LOGIN_WEIXIN", "LOGIN_VISITOR"), ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).data);
    }

    @Test
    public void savedTokenLogsInThroughAlreadyLoginDialog() throws Exception {
        init();
        saved(null, "player1");
        // The stored token is kept to show that the login replaced it.
        String old = MMKVUtils.getLocalToken();
        AwSDK.getInstance().startLogin();
        TextView account = view("AlreadyLoginDialog", "tv_account");
        assertEquals("player1", account.getText().toString());
        // AlreadyLoginDialog logs in by itself with the saved token, without any click.
        assertEquals("LoginListener.onLoginSuccess[player1]", heard("LoginListener.onLoginSuccess"));
        assertFalse(old.equals(users.get(0).token));
        // The dialog then closes by itself once the login is done.
        await("dialog closes", () -> shown("AlreadyLoginDialog") == null ? "" : null);
    }

    @Test
    public void rejectedTokenGoesBackToTheLoginPage() throws Exception {
        init();
        // A token the server does not know, so the automatic login attempt fails.
        saved("stale-token", "player1");
        AwSDK.getInstance().startLogin();
        dialog("FastLoginDialog");
        // The failure reaches the game as logout type 2 and FastLoginDialog is offered.
        assertEquals("LoginListener.onLogout[2]", heard("LoginListener.onLogout"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void rejectedTokenOnAPlayChannelGoesToRefreshTokenFailListener() throws Exception {
        // With is_play set, a rejected token goes to RefreshTokenFailListener instead of back to
        // the login page.
        server.data().getJSONObject("config").getJSONObject("switch_data").put("is_play", 1);
        init();
        // hear returns a listener whose calls are recorded in heard.
        AwSDK.getInstance().setRefreshTokenFailListener(hear(RefreshTokenFailListener.class));
        saved("stale-token", "player1");
        AwSDK.getInstance().startLogin();
        heard("RefreshTokenFailListener.onFail");
        assertNull(shown("FastLoginDialog"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void logoutReachesTheGameAndShowsTheLoginPage() throws Exception {
        init();
        loginNewUser("player1");
        AwSDK.getInstance().logout();
        assertEquals("LoginListener.onLogout[4]", heard("LoginListener.onLogout"));
        dialog("FastLoginDialog");
        // Logout leaves the stored token as the empty string.
        assertEquals("", MMKVUtils.getToken());
    }

    @Test
    public void switchAccountConfirmLogsOutAndShowsTheLoginPage() throws Exception {
        init();
        loginNewUser("player1");
        AwSDK.getInstance().showSwitchAccountDialog();
        click("SwitchAccountDialog", "tv_confirm");
        assertEquals("LoginListener.onLogout[1]", heard("LoginListener.onLogout"));
        dialog("FastLoginDialog");
        assertNull(shown("SwitchAccountDialog"));
    }

    @Test
    public void alterPasswordFromTheUserPage() throws Exception {
        init();
        loginNewUser("player1");
        // Opens the password change dialog the way the user page's bridge does.
        new JsBridge(activity).changePassword();
        // The old password must be the account's current one for the server to accept the change.
        type("AlterPasswordDialog", "et_old_pw", "pw123456");
        type("AlterPasswordDialog", "et_new_pw", "newpw123");
        type("AlterPasswordDialog", "et_again_pw", "newpw123");
        click("AlterPasswordDialog", "tv_alter");
        toast(ResourceUtil.getString("aw_alter_pw_success"));
        assertNull(shown("AlterPasswordDialog"));
        // The stored user info now holds the MD5 hash of the new password.
        assertEquals(MD5Util.md5Encode("newpw123"), MMKVUtils.getUserInfo().pwd);
    }

    @Test
    public void forgetPasswordSetsANewPasswordByCode() throws Exception {
        init();
        LoginResultBean.DataBean owner = serverPhoneAccount("13800000004");
        AwSDK.getInstance().startLogin();
        // Logs in by phone and password straight through LoginApi, with the password MD5-hashed,
        // while the login dialog is open.
        LoginApi.loginAccount(null, MD5Util.md5Encode(owner.new_user_pwd), "13800000004", null, "LOGIN_PHONE_PWD");
        heard("LoginListener.onLoginSuccess");
        new JsBridge(activity).changePassword();
        click("AlterPasswordDialog", "tv_forget_pw");
        // ForgetPwdDialog fills in the logged-in account's phone number itself.
        TextView myPhone = view("ForgetPwdDialog", "tv_my_phone");
        assertEquals("13800000004", myPhone.getText().toString());
        click("ForgetPwdDialog", "tv_send");
        View send = view("ForgetPwdDialog", "tv_send");
        await("code sent", () -> send.isEnabled() ? null : ""); // the countdown starts once the server sent it
        // smsCode is read without polling because the countdown only starts after the server has
        // sent the code.
        type("ForgetPwdDialog", "et_verify", server.smsCode("13800000004"));
        type("ForgetPwdDialog", "et_new_pw", "newpw123");
        type("ForgetPwdDialog", "et_again_pw", "newpw123");
        click("ForgetPwdDialog", "tv_alter");
        await("reset", () -> shown("ForgetPwdDialog") == null ? "" : null);
        assertNull(shown("AlterPasswordDialog"));
        assertEquals(MD5Util.md5Encode("newpw123"), MMKVUtils.getUserInfo().pwd);
    }

    @Test
    public void emulatorAllowedByTheServerPlaysOn() throws Exception {
        // An emulator-style build fingerprint makes isEmulator answer true.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:14/UE1A/1:user/release-keys");
        init();
        loginNewUser("player1");
        assertTrue(AwSDK.getInstance().isEmulator(activity));
        // The server's default rule lets the emulator through, so the normal NoticeDialog shows.
        AwSDK.getInstance().enterGameMain();
        dialog("NoticeDialog");
        assertNull(shown("ExitDialog"));
    }

    @Test
    public void emulatorRefusedByTheServerShowsTheExitDialog() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:14/UE1A/1:user/release-keys");
        // Setting is_allow_simulator to 0 in the server's white data refuses emulators.
        server.data().getJSONObject("white").put("is_allow_simulator", 0);
        init();
        loginNewUser("player1");
        AwSDK.getInstance().enterGameMain();
        // The exit button must have a click listener, so the player can leave the game.
        assertTrue(view("ExitDialog", "tv_exit").hasOnClickListeners());
        assertNull(shown("NoticeDialog"));
    }
}
