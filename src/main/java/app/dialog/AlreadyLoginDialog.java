/*
 * Briefly shows the already-logged-in user and then enters the app. show fills in the account name
 * and a login-type icon from the saved user info, and blocks the back key. After 1.5 seconds,
 * enterApp closes the dialog, shows the float ball and refreshes the auth state.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import app.sdk.AuthManager;
import app.base.AwDialog;

public class AlreadyLoginDialog {
    public AwDialog dialog;

    public void show(Activity activity) {
        dismiss();

        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_already_login_hint", getClass().getName())
                .widthDp(320)
                .build();

        dialog.show();

        // Returning true for the back key consumes it, so the user can't close the dialog before
        // enterApp runs.
        dialog.setOnKeyListener(
                (dialogInterface, keyCode, keyEvent) ->
                        keyCode == KeyEvent.KEYCODE_BACK);
        ImageView ivHead = dialog.findViewById(ResourceUtil.getId(activity, "iv_head"));
        TextView tvAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));

        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();

        if (dataBean != null) {
            // Falls back to the raw account when show_account is empty.
            String account = dataBean.show_account;
            if (Kits.Empty.check(account)) {
                account = dataBean.account;
            }
            if (tvAccount != null) {
                tvAccount.setText(account);
            }
            if (ivHead != null && !Kits.Empty.check(dataBean.type)) {
                // Only the three known login types change the head image; any other type keeps
                // whatever image the layout set.
                switch (dataBean.type) {
                    case "LOGIN_VISITOR":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_visitor_selected"));
                        break;
                    case "LOGIN_USER":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_user_selected"));
                        break;
                    case "LOGIN_PHONE":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_phone_selected"));
                        break;
                }
            }
        }
        // The delayed task is not tied to the dialog, so the float ball and auth refresh still
        // happen 1500 ms later even if the dialog was already dismissed.
        MainLooper.getInstance().postDelayed(() -> enterApp(), 1500);
    }

    private void enterApp() {
        dismiss();
        FloatBallHelper.get().showFloatBall();
        AuthManager.refreshAuthState();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
