/*
 * Shows the anti-addiction notice, which cannot be closed with Back. showHint keeps a non-empty
 * message in the static hintMessage and posts a new instance to the main looper. showDialog defers
 * by setting pendingIndulgeHint while AppUpdater.dialogShowing is true. When a listener is
 * registered it hands off to AwSDK.showIndulgeHintListener; otherwise it builds the dialog and
 * tracks its visibility in indulgeHintShowing. One button logs out with SCREEN_TIME and the other
 * ends the process.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.sdk.LoginManager;
import app.base.AwDialog;

/**
 * (防沉迷弹框) dialog :aw_dialog_indulge_hint
 */
public class IndulgeHintDialog {

    // 是否应该展示防沉迷提示语，其他弹框显示结束后，展示防沉迷提示语
    public static volatile boolean pendingIndulgeHint;
    // 防沉迷提示语是否可见
    public static volatile boolean indulgeHintShowing;
    // 防沉迷提示语内容
    public static volatile String hintMessage;

    public final Activity activity;

    public AwDialog dialog;

    public IndulgeHintDialog() {
        activity = AwSDK.mActivity;
    }

    public static void showHint(String message) {
        // An empty message keeps the previous hintMessage, so calling showHint("") shows the last
        // text again.
        if (!Kits.Empty.check(message)) {
            hintMessage = message;
        }
        MainLooper.getInstance().post(() -> new IndulgeHintDialog().showDialog());
    }

    public final void showDialog() {
        // While the update dialog is up, nothing is built; only the pending flag records that a
        // hint is owed.
        if (AppUpdater.dialogShowing) {// 如果当前正在显示更新提示弹窗，则延时显示
            pendingIndulgeHint = true;
            return;
        }
        dismissDialog();

        // A registered listener replaces the built-in dialog completely; indulgeHintShowing is not
        // set on this path.
        if (AwSDK.showIndulgeHintListener != null) {
            AwSDK.showIndulgeHintListener.showIndulgeHint();
            return;
        }
        // A destroyed activity cannot host a dialog window, so the method returns before touching
        // the state flag.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // Set before the dialog is built and cleared only by the dismiss listener below, so it
        // tracks the real window.
        indulgeHintShowing = true;

        AwDialog.AwDialogBuilder builder = new AwDialog.AwDialogBuilder(activity, "aw_dialog_indulge_hint", getClass().getName()).setWidthDp(320)
                .setOnClick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)// 切换账号
                .setOnClick(ResourceUtil.getId(activity, "tv_confirm"), this::onIndulgeConfirmClick);// 确定

        dialog = builder.build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 拦截返回键，防沉迷弹框不可手动关闭
                return true;
            }
            return false;
        });
        dialog.setOnDismissListener(dialog -> indulgeHintShowing = false);

        ImageView logoIv = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // When LOGO_RES is empty the logo is hidden; otherwise the drawable is looked up by that
        // name.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoIv.setVisibility(View.GONE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            logoIv.setImageDrawable(drawable);
        }
        TextView msgTv = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        msgTv.setText(hintMessage);
    }

    private void onSwitchAccountClick(View v) {
        dismissDialog();
        LoginManager.logoutByType(Constants.LogoutType.SCREEN_TIME);
    }

    private void onIndulgeConfirmClick(View v) {
        dismissDialog();
        // The process ends right after the dismiss, so nothing after this line in the app runs.
        System.exit(0);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
