/*
 * Shows an exit-game confirmation with cancel and confirm buttons and reports the outcome to an
 * ExitListener. Cancel dismisses and calls onCancel. Confirm dismisses, calls onSuccess, then ends
 * the process. A logo is shown from Constants.LOGO_RES by drawable name, or hidden when that name
 * is empty.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.base.AwDialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

public class ExitGameDialog {
    public AwDialog dialog;

    public void show(Activity activity, ExitListener exitListener) {
        // When ClickUtils.isFastClick returns true, the call does nothing and no dialog is built.
        if (!ClickUtils.isFastClick()) {
            dismiss();
            dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_exit_game", getClass().getName())
                    .setWidth(320)
                    .setClickListener(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(exitListener, v))
                    .setClickListener(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(exitListener, v))
                    .build();
            dialog.show();
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
            // An empty logo name hides the image with GONE, so it takes no space.
            if (Kits.Empty.check(Constants.LOGO_RES)) {
                ivLogo.setVisibility(View.GONE);
            } else {
                Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
                ivLogo.setImageDrawable(drawable);
            }


        }
    }

    private void onCancelClick(ExitListener exitListener, View v) {
        dismiss();
        // The dialog is closed before the listener runs, so the listener sees it gone.
        exitListener.onCancel();
    }

    private void onConfirmClick(ExitListener exitListener, View v) {
        dismiss();
        // Only work finished synchronously inside onSuccess is sure to happen, because System.exit
        // follows at once.
        exitListener.onSuccess();
        System.exit(0);
    }

    public final void dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }

}
