/*
 * Lets the logged-in user change their password in a dialog with old, new and repeat fields, each
 * with its own show/hide toggle. show builds the dialog on the activity captured when the instance
 * was created. It wires the close, toggle, forgot-password and submit buttons, then looks up the
 * views and masks all three fields. Each toggle flips its own flag and passes field, flag and icon
 * to updatePasswordView. submitChange validates the inputs and calls SdkRequests.changePassword;
 * on success the returned user data replaces the saved user info and the dialog closes.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import app.sdk.request.SdkRequests;
import app.base.AwDialog;
import app.base.ResultCallback;

public class AlterPasswordDialog {

    /**
     * Read once at construction, so a later change to AwSDK.mActivity does not affect this
     * instance.
     */
    public final Activity activity = AwSDK.mActivity;
    public AwDialog dialog;

    public EditText etOldPassword;
    public EditText etNewPassword;
    public EditText etAgainPassword;

    public ImageView ivOldShow;
    public ImageView ivNewShow;
    public ImageView ivAgainShow;

    /**
     * There is one visibility flag per field, so revealing one password leaves the other two
     * masked.
     */
    public boolean oldVisible;
    public boolean newVisible;
    public boolean againVisible;

    public final HideReturnsTransformationMethod showTransform =
            HideReturnsTransformationMethod.getInstance();

    public final TransformationMethod hideTransform =
            PasswordTransformationMethod.getInstance();

    public void show() {
        dismiss();

        this.dialog = new AwDialog.AwDialogBuilder(
                this.activity,
                "aw_dialog_alter_pw",
                getClass().getName()
        )
                .widthDp(320)
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_close"),
                        v -> onCloseClick(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_old_show"),
                        v -> toggleOldPassword(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_new_show"),
                        v -> toggleNewPassword(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_again_show"),
                        v -> toggleAgainPassword(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "tv_forget_pw"),
                        v -> ForgetPwdDialog.show()
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "tv_alter"),
                        v -> onAlterClick(v)
                )
                .build();

        this.dialog.show();

        this.ivOldShow = this.dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        this.ivNewShow = this.dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        this.ivAgainShow = this.dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));

        this.etOldPassword = this.dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        this.etNewPassword = this.dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        this.etAgainPassword = this.dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));

        // Every showing starts with all three flags false and all fields masked, matching the
        // state the toggles expect.
        this.oldVisible = this.newVisible = this.againVisible = false;
        this.etOldPassword.setTransformationMethod(this.hideTransform);
        this.etNewPassword.setTransformationMethod(this.hideTransform);
        this.etAgainPassword.setTransformationMethod(this.hideTransform);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void toggleOldPassword(View v) {
        this.oldVisible = !this.oldVisible;
        updatePasswordView(this.etOldPassword, this.oldVisible, this.ivOldShow);
    }

    private void toggleNewPassword(View v) {
        this.newVisible = !this.newVisible;
        updatePasswordView(this.etNewPassword, this.newVisible, this.ivNewShow);
    }

    private void toggleAgainPassword(View v) {
        this.againVisible = !this.againVisible;
        updatePasswordView(this.etAgainPassword, this.againVisible, this.ivAgainShow);
    }

    private void onAlterClick(View v) {
        submitChange();
    }

    /**
     * The null checks let the field and the icon be updated independently when the layout lacks
     * one of them.
     */
    public final void updatePasswordView(EditText etPW, boolean isShow, ImageView ivShow) {
        if (etPW != null) {
            etPW.setTransformationMethod(isShow ? this.showTransform : this.hideTransform);
            // Moves the cursor to the end after swapping the transformation, e.g. index 8 for an
            // 8-character password.
            etPW.setSelection(etPW.getText().length());
        }

        if (ivShow != null) {
            ivShow.setImageResource(
                    ResourceUtil.getDrawableId(
                            activity,
                            isShow ? "aw_icon_pw_show" : "aw_icon_pw_hint"
                    )
            );
        }
    }

    public final void submitChange() {
        String oldPw = this.etOldPassword.getText().toString();
        String newPw = this.etNewPassword.getText().toString();
        String againPw = this.etAgainPassword.getText().toString();

        // Each field must pass Kits.checkPW on its own before the new entries are compared; the
        // first failing field ends the submit with no request sent.
        if (!Kits.checkPW(oldPw)) return;
        if (!Kits.checkPW(newPw)) return;
        if (!Kits.checkPW(againPw)) return;

        // Only the new and repeat entries are compared, so an old password equal to the new one
        // passes this check.
        if (!newPw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }

        // againPw is still sent as a separate argument, although by this point it equals newPw.
        SdkRequests.changePassword(
                this.activity,
                oldPw,
                newPw,
                againPw,
                new ResultCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean loginResultBean) {
                        // The base callback's onSuccess runs first; then the stored user info is
                        // overwritten with the response data before the toast and dismiss.
                        super.onSuccess(loginResultBean);
                        MMKVUtils.saveUserInfo(loginResultBean.data);
                        ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                        dismiss();
                    }
                }
        );
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
