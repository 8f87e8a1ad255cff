/*
 * Tests MMKVUtils' account list and event storage against LoginManager.isLoggedIn, which each test
 * sets itself and tearDown clears together with AwSDK.mApplication. The first test saves accounts
 * and checks their order, the tokens visible in and out of a login, and logout; the second checks
 * how a new event is stored when the event list is already over its limit.
 */
package com.beldano.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.sdk.LoginManager;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMKVUtilsTest {

    @After
    public void tearDown() {
        LoginManager.isLoggedIn = false;
        AwSDK.mApplication = null;
    }

    @Test
    public void latestAccountComesFirstAndItsTokenCountsOnlyWhileLoggedIn() {
        // Accounts are saved in the logged-in state, the same as after a real login.
        LoginManager.isLoggedIn = true;
        MMKVUtils.saveUserInfo(user("acc01", "tok1"));
        MMKVUtils.saveUserInfo(user("acc02", "tok2"));
        MMKVUtils.saveUserInfo(user("acc01", "tok3")); // 同一账号移到最前，不重复

        LoginManager.isLoggedIn = false;
        // While logged out, getUserInfo is null and getToken is "", but getLocalToken still
        // returns the latest saved token.
        assertNull(MMKVUtils.getUserInfo()); // 尚未登录
        assertEquals("", MMKVUtils.getToken());
        assertEquals("tok3", MMKVUtils.getLocalToken()); // 自动登录用的本地 token
        // Saving acc01 again moves it to the front instead of adding a second entry, so two
        // accounts remain.
        assertEquals("[acc01, acc02]", accounts());
        LoginManager.isLoggedIn = true;
        assertEquals("tok3", MMKVUtils.getToken());
        assertEquals("LOGIN_USER", MMKVUtils.getUserInfo().type);

        MMKVUtils.logOut(); // 只清当前账号的 token，账号仍保留
        assertEquals("", MMKVUtils.getLocalToken());
        assertEquals("", MMKVUtils.getToken());
        assertEquals("[acc01, acc02]", accounts());
    }

    @Test
    public void anEventSavedOverFiftyStoredGroupsIsKeptAndTheOldestFiveGo() {
        AwSDK.mApplication = RuntimeEnvironment.getApplication(); // events carry the app's version
        List<EventData> groups = new ArrayList<>();
        // 51 stored groups, acc0 to acc50.
        for (int i = 0; i < 51; i++) {
            EventData group = new EventData();
            group.unique_id = "acc" + i;
            groups.add(group);
        }
        MMKVUtils.refreshLocalEvent(groups);
        LoginManager.isLoggedIn = true;
        MMKVUtils.saveUserInfo(user("acc99", "tok1"));
        MMKVUtils.saveEventData("game_level_up");

        List<EventData> stored = MMKVUtils.getLocalEventList();
        // Saving an event over 50 groups drops the oldest five and appends a new group: 51 minus 5
        // plus 1 gives 47, starting at acc5, with the new event in the last group at index 46.
        assertEquals(47, stored.size());
        assertEquals("acc5", stored.get(0).unique_id);
        assertEquals("game_level_up", stored.get(46).events.get(0).event);
    }

    /**
     * Builds a login result whose account and shown account are the same name.
     */
    private static LoginResultBean.DataBean user(String account, String token) {
        LoginResultBean.DataBean data = new LoginResultBean.DataBean();
        data.account = account;
        data.show_account = account;
        data.token = token;
        return data;
    }

    /**
     * Lists the stored accounts' names in stored order, for example "[acc01, acc02]".
     */
    private static String accounts() {
        List<String> accounts = new ArrayList<>();
        for (LoginResultBean.DataBean data : MMKVUtils.getUserInfoList()) {
            accounts.add(data.account);
        }
        return accounts.toString();
    }
}
