/*
 * Shows a "no network" dialog with a retry button that Back cannot close. showNetworkHint builds a
 * fresh instance on the current AwSDK.mActivity. showDialog stores the built dialog in the static
 * networkDialog and returns early while one is already showing, so repeated calls keep a single
 * window. Retry shows a toast while the device is still offline and dismisses the dialog once it
 * is online. dismissNetworkHint closes the same static dialog through the shared instance.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.AwDialog;

/**
 * (网络未连接提示弹框) dialog :aw_dialog_network_hint
 */
public class NetworkHintDialog {

    /**
     * Built when the class loads, so activity is whatever AwSDK.mActivity held then; it only
     * dismisses, while each show builds on the current AwSDK.mActivity.
     */
    public static final NetworkHintDialog instance = new NetworkHintDialog();

    /**
     * Static and volatile, so every instance sees the one window; showDialog checks it and
     * dismissDialog closes it.
     */
    public volatile static AwDialog networkDialog;

    public final Activity activity;

    public NetworkHintDialog() {
        activity = AwSDK.mActivity;
    }

    public static void showNetworkHint() {
        // Unlike the other dialogs, this one is not posted to MainLooper, so callers must already
        // be on the main thread.
        new NetworkHintDialog().showDialog();
    }

    public static void dismissNetworkHint() {
        instance.dismissDialog();
    }

    public final void showDialog() {
        // A second call while the first dialog is visible returns here, so two network dialogs
        // never stack.
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }
        networkDialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_network_hint", getClass().getName()).setWidthDp(320)
                .setOnClick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick)// 重新获取
                .build();
        networkDialog.show();
        networkDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 拦截系统返回事件
                return true;
            }
            return false;
        });

        ImageView logoIv = networkDialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoIv.setVisibility(View.GONE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            logoIv.setImageDrawable(drawable);
        }
    }

    private void onRegainClick(View v) {
        // Rapid repeated taps are ignored before the connectivity check runs.
        if (ClickUtils.isFastClick()) {
            // 防爆点击
            return;
        }
        // Still offline: a toast appears and the dialog stays open. Online: the dialog closes.
        if (!Kits.isNetConnected(activity)) {
            String netHint = ResourceUtil.getString("aw_net_fail_hint");
            ToastUtil.toast(netHint);
        } else {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        if (networkDialog != null) {
            networkDialog.dismiss();
        }
    }
}
