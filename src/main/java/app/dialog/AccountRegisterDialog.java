/*
 * Shows a 320dp-wide registration dialog where the user types an account and password, can reveal
 * or mask the password, and submits. show builds the dialog and wires three click handlers. It
 * then looks up the input views, and the handlers rely on those fields, so they only work after
 * show has run. A submit must pass the account and password checks before the password is
 * MD5-hashed and sent to LoginApi.registerAccount. Each instance holds one dialog, and show
 * dismisses any earlier one first.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.sdk.LoginApi;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import app.base.AwDialog;

public class AccountRegisterDialog {
    public AwDialog dialog;
    public EditText etAccount;
    public EditText etPassword;
    public ImageView ivShowPassword;
    /**
     * Whether the password is currently shown in plain text; each show resets it to false and each
     * tap on the eye icon flips it.
     */
    public boolean passwordVisible;

    public final HideReturnsTransformationMethod plainTransform =
            HideReturnsTransformationMethod.getInstance();

    public final TransformationMethod maskTransform =
            PasswordTransformationMethod.getInstance();

    public void show(final Activity activity) {
        MMKVUtils.saveEventData("app_register_account");

        // Closes a dialog left over from an earlier show on this same instance, so repeated calls
        // don't stack dialogs.
        dismiss();

        this.dialog = new AwDialog.AwDialogBuilder(
                activity,
                "aw_dialog_account_register",
                getClass().getName()
                ).widthDp(320)

                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_back"),
                        v -> onBackClick(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_show"),
                        v -> togglePasswordVisible(activity, v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "tv_register"),
                        v -> onRegisterClick(v)
                )
                .build();

        this.dialog.show();

        // The input views are looked up only after the dialog is shown, and the click handlers
        // read these fields.
        this.etAccount =
                this.dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        this.etPassword =
                this.dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        this.ivShowPassword =
                this.dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));

        // Every showing starts masked, whatever state a previous showing left the flag in.
        this.passwordVisible = false;
        this.etPassword.setTransformationMethod(this.maskTransform);
    }

    private void onBackClick(View v) {
        dismiss();
    }

    private void togglePasswordVisible(Activity activity, View v) {
        passwordVisible = !passwordVisible;
        etPassword.setTransformationMethod(
                passwordVisible ? plainTransform : maskTransform
        );
        // Puts the cursor back at the end of the text after the swap, e.g. index 6 for a
        // 6-character password.
        etPassword.setSelection(etPassword.getText().length());

        ivShowPassword.setImageResource(
                ResourceUtil.getDrawableId(
                        activity,
                        passwordVisible
                                ? "aw_icon_pw_show"
                                : "aw_icon_pw_hint"
                )
        );
    }

    private void onRegisterClick(View v) {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        // Checks run in order and stop at the first failure: an empty account, then an account
        // shorter than 4 characters (so "abc" is rejected), then Kits.checkPW on the password,
        // whose failure gets no toast from this method.
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(
                    ResourceUtil.getString("aw_please_input_account")
            );
            return;
        }

        if (account.length() < 4) {
            ToastUtil.toast(
                    ResourceUtil.getString("aw_account_lenght_hint")
            );
            return;
        }

        if (!Kits.checkPW(password)) {
            return;
        }

        // When ClickUtils reports a fast repeat tap, nothing is sent and only a log line is
        // written.
        if (ClickUtils.isFastClick()) {
            LogTool.e("快速登录防爆点击");
        } else {
            // The password leaves this dialog only as its MD5 hash. "LOGIN_USER" is the same type
            // string that AlreadyLoginDialog maps to the user icon.
            LoginApi.registerAccount(
                    account,
                    MD5Util.md5Encode(password),
                    null,
                    null,
                    "LOGIN_USER",
                    false
            );
        }
    }

    /**
     * Does nothing when show has never run, since dialog is then still null.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
