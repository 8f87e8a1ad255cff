/*
 * Shows a dialog that blocks the back key and offers only a retry button for reloading the SDK
 * configuration. The static entry point posts the work to the main looper, so callers on any
 * thread can use it. The dialog closes only when SdkConfigLoader reports success, so a failed
 * reload leaves it open for another try.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.base.AwDialog;
import app.base.ResultCallback;
import app.sdk.SdkConfigLoader;

public class RegainConfigDialog {

    public AwDialog dialog;//弹窗


    /**
     * 在主looper线程显示重新拉取配置的弹窗
     */
    public static void showRegainConfigDialog() {
        MainLooper.getInstance().post(() -> {
            new RegainConfigDialog().showDialog();
        });
    }

    public final void showDialog() {
        dismissDialog();
        final Activity activity = AwSDK.mActivity;
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_regain_sdk_config", getClass().getName())
                .setWidth(320)
                .addClickListener(ResourceUtil.getId(activity, "tv_regain"), view -> onRegainClicked(view))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            //监听物理返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
    }

    private void onRegainClicked(View view) {
        requestSdkConfig();
    }

    /**
     * 重新拉取SDK配置 成功后关闭弹窗
     */
    public final void requestSdkConfig() {
        // There is no onError override, so failures get ResultCallback's default handling and the
        // dialog stays up.
        SdkConfigLoader.loadConfig(true, new ResultCallback<SdkConfigBean>() {
            @Override
            public void onSuccess(SdkConfigBean resultBean) {
                dismissDialog();
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
