/*
 * Runs the splash step before auto-login: showSplash reads the saved SDK config and either shows a
 * full-screen ad or goes straight to LoginManager.tryAutoLogin. In the ad path, any dismissal sets
 * splashFinished and starts auto-login from the dismiss listener. The dialog and its skip text are
 * handed to SplashTimingUtil before send is called, and dismiss clears them again. With no saved
 * config, a toast is shown and RegainConfigDialog is opened, with no auto-login from here.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;
import app.sdk.LoginManager;
import app.base.AwDialog;

public class SplashAdDialog {
    /**
     * These flags are static and shared by all instances; only splashFinished is written in this
     * class.
     */
    public static volatile boolean splashShowing = false;
    public static volatile boolean splashFinished = false;
    public static volatile boolean splashLoaded = false;
    public static volatile boolean splashClosed = false;

    public static void showSplash() {
        // 1. 先从本地取一次
        SdkConfigBean.DataBean dataBean = MMKVUtils.getSdkConfig();

        if (dataBean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));

            RegainConfigDialog.showRegainConfigDialog();
        } else {
            SdkConfigBean.DataBean.AdvBean advBean = dataBean.adv;
            if (advBean != null && advBean.is_show) {
                new SplashAdDialog().showAd(advBean);
            } else {
                // 无广告时立即走自动登录流程
                splashFinished = true;
                LoginManager.tryAutoLogin();
            }
        }
    }

    public AwDialog dialog;

    public void showAd(final SdkConfigBean.DataBean.AdvBean advBean) {
        dismiss();
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) return;

        // The width and height of -1 match the value of ViewGroup.LayoutParams.MATCH_PARENT.
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_splash", getClass().getName())
                .width(-1).height(-1)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_skip"), v -> onSkipClick(v))
                .addViewOnClick(ResourceUtil.getId(activity, "iv_splash"), v -> {
                    // Tapping the image records an ad-open event and opens the advertised package
                    // with jump_url; the dialog stays open.
                    String jumpUrl = advBean.jump_url;
                    MMKVUtils.saveEventData("app_open_adv");
                    Kits.App.startApplication(activity, advBean.package_name, jumpUrl);
                })
                .build();

        dialog.show();

        // Registered after show and fired on every dismissal, so skip, the timer or any other
        // dismiss all lead to auto-login.
        dialog.setOnDismissListener(dialog -> {
            splashFinished = true;
            LoginManager.tryAutoLogin();
        });

        ImageView ivSplash = dialog.findViewById(ResourceUtil.getId(activity, "iv_splash"));
        WindowManager windowManager = (WindowManager)
                activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Tall screens get the full-height image
        double rate = BigDecimalUtil.div(metrics.heightPixels, metrics.widthPixels, 2);
        // The ratio is height over width to 2 decimals. A 2340x1080 portrait screen gives 2.17 and
        // the full image; a 1920x1080 one gives 1.78 and the normal image; any landscape screen
        // falls below 1.
        if (rate >= 1.97) {
            Glide.with(activity).load(advBean.img_full).into(ivSplash);
        } else {
            Glide.with(activity).load(advBean.img_normal).into(ivSplash);
        }

        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(activity, "tv_skip"));
        SplashTimingUtil.send();
    }

    private void onSkipClick(View view) {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // The timing helper's references are cleared only when this instance actually has a
            // dialog.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }

}
