package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * Stand-in for the GroMore ad SDK's GMRewardAd (no ad network here), answering on the main
 * looper. loadAd: loaded and cached once the SDK has its config and the ad unit id is set,
 * else a load failure. showRewardAd: a loaded ad is shown once and played through at once
 * (show, video complete, reward verified, closed); otherwise a show failure.
 */
public class GMRewardAd {
    private final String adUnitId;
    private GMRewardedAdListener listener;
    private boolean loaded;
    private boolean shown;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(final GMAdSlotRewardVideo slot, final GMRewardedAdLoadCallback callback) {
        post(() -> {
            if (!GMMediationAdSdk.configLoadSuccess()) {
                callback.onRewardVideoLoadFail(new AdError(40001, "config not loaded"));
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onRewardVideoLoadFail(new AdError(40002, "ad unit id is empty"));
                return;
            }
            loaded = true;
            shown = false;
            callback.onRewardVideoAdLoad();
        });
        post(() -> {
            if (loaded) {
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!isReady()) {
            post(() -> l.onRewardedAdShowFail(new AdError(40003, "ad not ready")));
            return;
        }
        shown = true;
        post(l::onRewardedAdShow);
        post(l::onVideoComplete);
        post(() -> l.onRewardVerify(new RewardItem() {
        }));
        post(l::onRewardedAdClosed);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
