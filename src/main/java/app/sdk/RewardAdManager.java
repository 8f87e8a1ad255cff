/*
 * Drives rewarded video through the GroMore mediation SDK (GMMediationAdSdk) and reports each
 * stage to AwSDK.awAdListener. loadRewardAd bootstraps lazily: without initialisation it goes
 * through initAndLoad (permission request, SDK init, config check) and is re-entered afterwards;
 * without mediation config it registers a config callback and re-enters from there. The caller's
 * id is mapped to a placement through Constants.CONFIG_AD_IDS. One GMRewardAd, its placement id
 * and a loaded flag are cached in static fields, so a continuous (preload) request can be followed
 * by a call that plays without reloading. resetState clears that cache after playback starts, a
 * load fails or a reward is verified.
 */
package app.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bun.miitmdid.content.ContextKeeper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;

public class RewardAdManager {

    /**
     * Set once GMMediationAdSdk.initialize has run and never cleared.
     */
    private static boolean initialized;
    /**
     * True once mediation config is available, whether found at once or reported through a
     * registered callback.
     */
    private static boolean configReady;
    /**
     * The single reusable ad, built for one placement; null after resetState.
     */
    private static GMRewardAd rewardAd;
    /**
     * Placement that rewardAd was built for; empty after resetState.
     */
    private static String currentAdId;
    /**
     * True from a successful load until the next resetState; playRewardAd checks it before
     * touching rewardAd.
     */
    private static boolean adLoaded;

    public static void initAndLoad(final Activity activity, final String adId, final boolean continuous) {
        // The app id comes from manifest meta-data; if it is missing or "0", the load fails
        // without touching the SDK.
        final String appId = Kits.Package.getAppMetaData("AW_CHANNEL_AD_APP_ID");
        if (Kits.Empty.check(appId) || appId.equals("0")) {
            dispatchLoadFailed("");
            return;
        }
        // Once initialised, this only re-reports init success; adId is not loaded on this path.
        if (initialized) {
            dispatchInitSuccess();
            return;
        }

        // Initialisation waits for the READ_PHONE_STATE request, and the application label becomes
        // the app name.
        XXPermissions.with(AwSDK.mActivity).permission(Manifest.permission.READ_PHONE_STATE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                try {
                    PackageManager pm = AwSDK.mApplication.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(AwSDK.mApplication.getPackageName(), PackageManager.GET_META_DATA);
                    String name = (String) ContextKeeper.getApplicationContext().getPackageManager().getApplicationLabel(info);

                    GMAdConfig config = createConfig(appId, name);
                    GMMediationAdSdk.initialize(AwSDK.mApplication, config);
                    // Set before loading so that loadRewardAd below proceeds instead of calling
                    // back into initAndLoad.
                    initialized = true;
                    prepareConfig();

                    dispatchInitSuccess();

                    LogTool.d("");
                    // init() passes an empty id, so it initialises without loading anything.
                    if (!Kits.Empty.check(adId))
                        loadRewardAd(activity, adId, continuous);
                } catch (PackageManager.NameNotFoundException e) {
                    LogTool.e(e);
                    dispatchLoadFailed("");
                }
            }

            @Override
            public void noPermission(List<String> deniedList, boolean isNeverAsk) {
                // A denial is reported as an init failure, not a load failure.
                dispatchInitFailed("用户没有授权");
            }
        });
    }

    public static void init() {
        initAndLoad(null, "", false);
    }

    /**
     * Only appId and appName vary; every other setting is fixed.
     */
    private static GMAdConfig createConfig(String appId, String appName) {
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(true)
                .setOpenAdnTest(false)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false)
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(true)
                        .setAllowShowPageWhenScreenLock(true)
                        .setDirectDownloadNetworkType(new int[]{4, 3})
                        .setIsUseTextureView(false)
                        .setNeedClearTaskReset(new String[0])
                        .setKeywords("")
                        .build())

                .build();
    }

    public static void loadRewardAd(final Activity context, final String id, boolean continuous) {
        if(Kits.Empty.check(id)) {
            dispatchLoadFailed("");
            return;
        }

        if (!initialized) {
            initAndLoad(context, id, continuous);
            return;
        }

        // The pending request is replayed from the config callback, which also sets configReady
        // for later calls.
        if (!configReady) {
            // config 未到时，在 config 回调中加载这次请求的广告
            GMMediationAdSdk.registerConfigCallback(() -> {
                configReady = true;
                loadRewardAd(context, id, continuous);
            });
            return;
        }

        if (Kits.Empty.check(Constants.CONFIG_AD_IDS)) {
            dispatchLoadFailed("");
            return;
        }

        // id is a key into the server-supplied map, not a placement id itself; unknown keys fail
        // the load.
        final String adId = Constants.CONFIG_AD_IDS.get(id);
        if(Kits.Empty.check(adId)) {
            dispatchLoadFailed("");
            return;
        }

        // Reuse path: if the same placement is already loaded, success is reported and the ad
        // plays, unless continuous, in which case it stays cached for a later call.
        if (rewardAd != null) {
            if (!Kits.Empty.check(currentAdId) && currentAdId.equals(adId)) {
                if (adLoaded) {
                    dispatchLoadSuccess();
                    if (continuous) {
                        return;
                    }
                    playRewardAd(context);
                    resetState();
                    return;
                }
            }
        }
        // A new ad object is made when none exists or the placement changed; an unloaded ad for
        // the same placement is loaded again.
        if (rewardAd == null || (!Kits.Empty.check(currentAdId) && !currentAdId.equals(adId))) {
            rewardAd = new GMRewardAd(context, adId);
            currentAdId = adId;
        }

        // The slot parameters are the same for every request.
        GMAdSlotRewardVideo rewardVideoAdParams = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.5f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("")
                .setRewardAmount(3)
                .setUserID("user123")
                .setOrientation(2)
                .build();

        rewardAd.loadAd(rewardVideoAdParams, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                LogTool.d("");
                // Records the loaded placement so a later request with the same id takes the reuse
                // path.
                currentAdId = adId;
                adLoaded = true;
                dispatchLoadSuccess();
                // Continuous keeps the ad cached; otherwise it plays now and the cache is cleared,
                // so the next request loads again.
                if (continuous) {
                    return;
                }
                playRewardAd(context);
                resetState();
            }

            @Override
            public void onRewardVideoLoadFail(AdError fail) {
                LogTool.d(fail.code + "---->" + fail.message);
                // A failed load drops the cached ad so the next request rebuilds it.
                resetState();
                dispatchLoadFailed(fail.message);
            }

            @Override
            public void onRewardVideoCached() {
                LogTool.d("onRewardVideoCached");
            }
        });

        LogTool.d("");
    }

    static void playRewardAd(Activity context) {
        // adLoaded is tested first, so rewardAd is never dereferenced after resetState has nulled
        // it; if nothing is ready, nothing is dispatched.
        if (!adLoaded || !rewardAd.isReady()) {
            return;
        }

        // The listener is attached on each play and forwards show, error, close and reward events
        // to the app.
        rewardAd.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                LogTool.d("onRewardedAdShow");
                dispatchVideoStart();
            }

            @Override
            public void onRewardedAdShowFail(AdError fail) {
                LogTool.d("onVideoError: Code:" + fail.code + "---- Error:" + fail.message);
                dispatchVideoError(fail.message);
            }

            @Override
            public void onRewardClick() {
                LogTool.d("onRewardClick");
            }

            @Override
            public void onRewardedAdClosed() {
                LogTool.d("onRewardedAdClosed");
                dispatchVideoClosed();
            }

            @Override
            public void onVideoComplete() {
                LogTool.d("onVideoComplete");
            }

            @Override
            public void onVideoError() {
                LogTool.d("");
                dispatchVideoError("");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                LogTool.d("onRewardVerify");
                // Clears the cache before telling the app the reward is verified.
                resetState();
                dispatchRewardVerify();
            }

            @Override
            public void onSkippedVideo() {
                LogTool.d("onSkippedVideo");
            }
        });

        // The callers in loadRewardAd run resetState right after this returns, so listener events
        // arrive with the cache already cleared.
        rewardAd.showRewardAd(context);
        LogTool.d("");
    }

    /**
     * Clears only the per-ad cache; initialized and configReady are kept.
     */
    private static void resetState() {
        rewardAd = null;
        currentAdId = "";
        adLoaded = false;
    }

    /**
     * Called once just after initialisation. If config is not loaded yet, configReady flips later
     * in the callback, and loadRewardAd registers its own callback in the meantime.
     */
    private static void prepareConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogTool.d("load ad 当前config配置存在，直接加载广告");
            configReady = true;
        } else {
            // 注册config加载回调，在config回调成功时，表示配置信息已经拉去成功，可以加载广告
            LogTool.e("load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(() -> {
                LogTool.e("load ad 在config 回调中可以加载广告");
                configReady = true;
            });
        }
    }

    /**
     * Each dispatch helper logs and then forwards only when a listener is set; without one the
     * event is dropped.
     */
    private static void dispatchInitSuccess() {
        LogTool.d("callInitSuccess:");
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.initSuccess();
    }

    private static void dispatchInitFailed(String msg) {
        LogTool.d("callInitFailed:" + msg);
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.initFailed(msg);
    }

    private static void dispatchLoadSuccess() {
        LogTool.d("callLoadSuccess:");
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.loadSuccess();
    }

    private static void dispatchLoadFailed(String msg) {
        LogTool.d("callLoadFailed:" + msg);
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.loadFailed(msg);
    }

    private static void dispatchVideoStart() {
        LogTool.d("callVideoStart()");
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.onVideoStart();
    }

    private static void dispatchVideoError(String msg) {
        LogTool.d("callVideoError:" + msg);
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.onVideoError(msg);
    }

    private static void dispatchVideoClosed() {
        LogTool.d("callVideoClose()");
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.onVideoClosed();
    }

    private static void dispatchRewardVerify() {
        LogTool.d("callRewardVerify()");
        if(AwSDK.awAdListener != null) AwSDK.awAdListener.onRewardVerify();
    }
}
