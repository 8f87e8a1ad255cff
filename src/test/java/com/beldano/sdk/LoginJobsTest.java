package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import adapter.BaseRecyclerAdapter;
import app.sdk.LoginApi;
import app.sdk.request.AccountApi;
import testsupport.SdkTestBase;

public class LoginJobsTest extends SdkTestBase {
    private final List<LoginResultBean.DataBean> users = new ArrayList<>();

    @Before
    public void freshLoginState() {
        // process state the harness does not reset
        Constants.WX_APP_ID = "";
    }

    /** initSdk, then a login listener that keeps what the game receives. */
    private void init() throws InterruptedException {
        initSdk();
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                users.add(user);
                heard.add("LoginListener.onLoginSuccess[" + user.account + "]");
            }

            public void onLogout(int type) {
                heard.add("LoginListener.onLogout[" + type + "]");
            }
        });
    }

    /** An account the server knows, made without logging this device in. */
    private LoginResultBean.DataBean serverAccount(String account, String pw) {
        return AccountApi.getInstance().getRegisterResult(
                LoginApi.buildRequestParams(account, null, MD5Util.md5Encode(pw), null, "LOGIN_USER")).blockingFirst().data;
    }

    /** The items LoginDialog's list shows, once laid out. */
    private List<View> loginTypeItems() throws InterruptedException {
        RecyclerView list = view("LoginDialog", "recyclerView");
        return await("login types", () -> {
            List<View> items = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) items.add(list.getChildAt(i));
            return items.isEmpty() ? null : items;
        });
    }

    private String loginType(View item) {
        RecyclerView list = (RecyclerView) item.getParent();
        return (String) ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).data.get(list.getChildAdapterPosition(item));
    }

    /** The player ticks the agreement and taps a login type in LoginDialog's list. */
    private void tapLoginType(String type) throws InterruptedException {
        if (!view("LoginDialog", "iv_select").isSelected()) click("LoginDialog", "iv_select");
        for (View item : loginTypeItems()) {
            if (type.equals(loginType(item))) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startLoginShowsTheConfiguredLoginTypesAndPasswordLoginReachesTheGame() throws Exception {
        init();
        serverAccount("player1", "secret1");
        AwSDK.getInstance().startLogin();
        List<String> shown = new ArrayList<>();
        for (View item : loginTypeItems()) shown.add(loginType(item));
        assertEquals(List.of("LOGIN_PHONE", "LOGIN_USER"), shown);
        tapLoginType("LOGIN_USER");
        type("PasswordLoginDialog", "et_account", "player1");
        type("PasswordLoginDialog", "et_pw", "secret1");
        click("PasswordLoginDialog", "tv_login");
        assertEquals("LoginListener.onLoginSuccess[player1]", heard("LoginListener.onLoginSuccess"));
        assertEquals(MMKVUtils.getToken(), users.get(0).token);
        assertFalse(users.get(0).token.isEmpty());
    }

    @Test
    public void passwordLoginRefusalsShowTheServerMessageOrTheHint() throws Exception {
        init();
        serverAccount("player1", "secret1");
        AwSDK.getInstance().startLogin();
        tapLoginType("LOGIN_USER");
        click("PasswordLoginDialog", "tv_login");
        await("account hint", () -> "请输入账号".equals(toast()) ? "" : null);
        type("PasswordLoginDialog", "et_account", "player1");
        click("PasswordLoginDialog", "tv_login");
        await("password hint", () -> "请输入6-20位密码".equals(toast()) ? "" : null);
        type("PasswordLoginDialog", "et_pw", "wrong12");
        click("PasswordLoginDialog", "tv_login");
        await("server message", () -> "账号或密码错误".equals(toast()) ? "" : null);
        assertTrue(dialog("PasswordLoginDialog").isShowing());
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
        assertEquals(1, users.get(0).new_user);
    }

    @Test
    public void fastLoginGivesAVisitorAccount() throws Exception {
        init();
        AwSDK.getInstance().fastLogin();
        heard("LoginListener.onLoginSuccess");
        assertEquals("LOGIN_VISITOR", users.get(0).type);
        assertTrue(users.get(0).account.startsWith("yk"));
    }
}
