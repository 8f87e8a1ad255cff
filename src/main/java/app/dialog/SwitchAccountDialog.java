/*
 * Asks the user to confirm switching account: confirm calls SdkRequests.logout with the
 * switch-account type and closes, while cancel only closes. show posts to MainLooper and builds a
 * new instance each time. The logo doubles as a hidden switch, where five taps within 3 seconds of
 * the first tap toggle LogTool.isDebug.
 */
package app.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import app.sdk.request.SdkRequests;
import app.base.AwDialog;

public class SwitchAccountDialog {

    public final Activity activity = AwSDK.mActivity;

    public AwDialog dialog;

    public static void show() {
        MainLooper.getInstance().post(() -> {
            new SwitchAccountDialog().showDialog();
        });
    }

    public final void showDialog() {
        dismiss();

        dialog =
                new AwDialog.AwDialogBuilder(
                        activity, "aw_dialog_switch_account", getClass().getName())
                        .widthDp(320)
                        .addViewOnClick(
                                ResourceUtil.getId(activity, "tv_cancel"),
                                v -> onCancelClick(v)
                        )
                        .addViewOnClick(
                                ResourceUtil.getId(activity, "tv_confirm"),
                                v -> onConfirmClick(v)
                        )
                        .addViewOnClick(
                                ResourceUtil.getId(activity, "switch_iv_logo"),
                                v -> onLogoClick(v)
                        )
                        .build();

        dialog.show();

        ImageView ivLogo =
                dialog.findViewById(
                        ResourceUtil.getId(activity, "switch_iv_logo"));

        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(
                    ContextCompat.getDrawable(
                            activity,
                            ResourceUtil.getDrawableId(
                                    activity,
                                    Constants.LOGO_RES)
                    )
            );
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // The logout request is issued before the dialog closes.
        SdkRequests.logout(Constants.LogoutType.SWITCH_ACCOUNT);
        dismiss();
    }

    /**
     * The tap state lives on the instance, and show creates a new instance each time, so counting
     * restarts whenever the dialog is reopened.
     */
    public int tapCount = 0;
    public long lastTapTime = 0;

    private void onLogoClick(View v) {
        // 统计3秒内点击的次数，好点击5次后打开日志，再次点击5次后关闭日志
        long now = System.currentTimeMillis();

        // lastTapTime is set only when a run starts, so the window is measured from the first tap.
        // Taps at 0, 1, 2, 2.5 and 2.9 seconds toggle logging, but a fifth tap at 3.1 seconds
        // starts a new run with a count of 1.
        if (lastTapTime == 0 || now - lastTapTime > 3 * 1000) {
            // 超过3秒，重置计数
            lastTapTime = now;
            tapCount = 1;
        } else {
            tapCount++;
        }

        if (tapCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // Both counters are cleared after a toggle, so the next tap always starts a new run.
            tapCount = 0;
            lastTapTime = 0;
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
