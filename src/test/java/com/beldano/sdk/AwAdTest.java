/*
 * Exercises the reward-ad path of AwSDK by checking, in order, the AwAdListener calls the test
 * base records while loadAd and showAd run. Each test first resets RewardAdManager's static state
 * and the cached ad ids, and points scene "7" at an ad unit in the server config. The ad app id in
 * the application metadata and the phone-state permission both gate the ad SDK's start, so the
 * tests set them before init or before showing.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.callback.AwAdListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.RewardAdManager;
import testsupport.SdkTestBase;

public class AwAdTest extends SdkTestBase {

    /**
     * RewardAdManager keeps its flags and its loaded ad in static fields, which outlive a test.
     * Setting them back by reflection makes each test begin with an ad SDK that is neither started
     * nor loaded. Clearing CONFIG_AD_IDS makes the ad ids be read again from the config, where
     * only scene "7" is mapped.
     */
    @Before
    public void freshAdState() throws Exception {
        for (String name : new String[]{"initialized", "configReady", "adLoaded"}) {
            Field f = RewardAdManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        Field ad = RewardAdManager.class.getDeclaredField("rewardAd");
        ad.setAccessible(true);
        ad.set(null, null);
        Constants.CONFIG_AD_IDS = null;
        server.data().getJSONObject("config").put("channel_ad", new JSONObject().fluentPut("7", "ad-unit-7"));
    }

    /**
     * Written into the application metadata the SDK reads, so it has to be set before the call
     * that should see it.
     */
    private void adAppId(String id) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("AW_CHANNEL_AD_APP_ID", id);
    }

    /**
     * Keeps only the records of AwAdListener calls, so calls to other listeners never change these
     * assertions.
     */
    private List<String> adCalls() {
        return heard.stream().filter(s -> s.startsWith("AwAdListener")).collect(Collectors.toList());
    }

    @Test
    public void loadAdThenShowAdPlaysTheRewardVideo() throws Exception {
        adAppId("5001");
        AwSDK sdk = AwSDK.getInstance();
        sdk.setAwAdListener(hear(AwAdListener.class));
        initSdk();
        heard("AwAdListener.initSuccess"); // the ad SDK starts with the SDK
        sdk.loadAd(activity, "7");
        heard("AwAdListener.loadSuccess");
        sdk.showAd(activity, "7");
        heard("AwAdListener.onVideoClosed");
        // Two loadSuccess entries come before the video starts, one from the explicit loadAd and
        // one in the showAd sequence, followed by start, reward and close.
        assertEquals(List.of("AwAdListener.initSuccess[]", "AwAdListener.loadSuccess[]", "AwAdListener.loadSuccess[]",
                "AwAdListener.onVideoStart[]", "AwAdListener.onRewardVerify[]", "AwAdListener.onVideoClosed[]"), adCalls());
    }

    @Test
    public void withoutAnAdAppIdOrThePhonePermissionOrForAnUnknownSceneTheAdFails() throws Exception {
        AwSDK sdk = AwSDK.getInstance();
        sdk.setAwAdListener(hear(AwAdListener.class));
        initSdk();
        sdk.showAd(activity, "7");
        // With no ad app id in the metadata, every failure is reported as loadFailed with empty
        // arguments.
        assertEquals(List.of("AwAdListener.loadFailed[]", "AwAdListener.loadFailed[]"), adCalls()); // at start, then now
        heard.clear();
        adAppId("5001");
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, the next showAd asks for it before the ad SDK can start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.showAd(activity, "7");
        Intent ask = await("permission request", () -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        // The result carries the permission names and results under the platform's
        // request-permission extras, which the activity's permission handling reads.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent() // the player refuses
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        heard("AwAdListener.initFailed");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Scene "8" has no entry in channel_ad, so the ad SDK now starts but the load fails.
        sdk.showAd(activity, "8");
        heard("AwAdListener.loadFailed");
        assertEquals(List.of("AwAdListener.initFailed[用户没有授权]", "AwAdListener.initSuccess[]", "AwAdListener.loadFailed[]"), adCalls());
    }
}
