/*
 * Shows an exit confirmation whose wired exit button dismisses it and ends the process with
 * System.exit(0).
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.View;

import app.base.AwDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 退出游戏确认
 */
public class ExitDialog {
    public AwDialog dialog;

    public void show() {
        dismiss();
        dialog = new AwDialog.AwDialogBuilder(AwSDK.mActivity, "aw_dialog_exit", getClass().getName())
                .setWidth(340)
                .setClickListener(ResourceUtil.getId(AwSDK.mActivity, "tv_exit"), this::onExitClick)
                .build();
        dialog.show();
        // The back key is consumed, so it cannot close the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    private void onExitClick(View v) {
        dismiss();
        // The process ends right here, so nothing queued after this click will run.
        System.exit(0);
    }

    public final void dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }
}
