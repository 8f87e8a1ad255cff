/*
 * Offers to retry the version check or skip it, with the back key blocked so the user must pick
 * one of the two. Retrying closes the dialog, shows a progress spinner and starts
 * SdkRequests.checkVersion. Cancelling closes the dialog and enables the notice dialog.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import app.base.AwDialog;
import app.sdk.request.SdkRequests;

public class RegainVersionDialog {


    public AwDialog dialog;//版本检查弹框

    /**
     * Taken from AwSDK.mActivity at construction and reused for the dialog and the spinner.
     */
    public final Activity activity;

    public RegainVersionDialog() {
        activity = AwSDK.mActivity;
    }

    /**
     * 显示重新检查版本的弹框
     */
    public void showDialog() {
        dismissDialog();
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_regain_version_check", getClass().getName())
                .setWidth(320)
                .addClickListener(ResourceUtil.getId(activity, "tv_regain"), view -> onRegainClicked(view))
                .addClickListener(ResourceUtil.getId(activity, "tv_cancel"), view -> onCancelClicked(view))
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
        // The dialog is closed before the request starts, so the spinner replaces it while
        // checkVersion runs.
        dismissDialog();
        //转圈
        ProgressDialogUtil.getInstance().show(activity);
        SdkRequests.checkVersion();
    }


    private void onCancelClicked(View view) {
        dismissDialog();

        // Skipping the version check is the step that lets the notice dialog show.
        NoticeDialog.enableShow();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
