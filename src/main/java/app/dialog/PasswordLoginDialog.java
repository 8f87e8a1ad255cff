/*
 * Shows an account-and-password login dialog. show() builds it, looks up both inputs and the eye
 * icon, and always starts with the password hidden. The eye icon flips passwordVisible, swaps the
 * transformation method and swaps the icon. Login needs a non-empty account and a password
 * accepted by Kits.checkPW. Rapid repeat taps are skipped. The account is sent as typed with
 * MD5Util.md5Encode(password) to LoginApi.loginAccount.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.AwDialog;
import app.sdk.LoginApi;

public class PasswordLoginDialog {
    public AwDialog dialog;

    //输入框
    public EditText accountInput,passwordInput;
    //密码显示切换
    public ImageView passwordToggle;

    /**
     * Both methods are single shared instances from getInstance. Swapping them changes only how
     * the text is displayed, not its content.
     */
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();
    public boolean passwordVisible;

    public PasswordLoginDialog() {

    }

    public void show(final Activity activity) {
        dismiss();
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_account_login", getClass().getName())
                .setWidthDp(320)
                .addViewOnClick(ResourceUtil.getId(activity,"iv_back"),this::onBackClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_register"), (v)->new AccountRegisterDialog().show(activity))
                .addViewOnClick(ResourceUtil.getId(activity,"iv_show"),(v)->onTogglePasswordClick(activity,v))
                .addViewOnClick(ResourceUtil.getId(activity,"tv_login"),this::onLoginClick).build();

        dialog.show();
        //初始化输入框
        accountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        passwordToggle = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));

        //刚加载默认不显示
        passwordVisible = false;
        passwordInput.setTransformationMethod(hidePasswordMethod);
    }

    private void onBackClick(View v){
        dismiss();
    }

    private void onTogglePasswordClick(final Activity activity, View v){
        passwordVisible = !passwordVisible;

        passwordInput.setTransformationMethod(passwordVisible ? this.showPasswordMethod : this.hidePasswordMethod);
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordInput.setSelection(passwordInput.getText().length());
        // The icon name follows the new flag: "aw_icon_pw_show" when visible, "aw_icon_pw_hint"
        // when hidden.
        passwordToggle.setImageResource(ResourceUtil.getDrawableId(activity, passwordVisible? "aw_icon_pw_show":"aw_icon_pw_hint"));
    }

    private void onLoginClick(View v) {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (Kits.Empty.check(account)){
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
            return;
        }

        // When Kits.checkPW rejects the password, no request is sent from here.
        if (Kits.checkPW(password)){
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }

            // Only the encoded password leaves the dialog. The two null arguments and "LOGIN_USER"
            // are fixed for this path.
            LoginApi.loginAccount(account,MD5Util.md5Encode(password),null,null,"LOGIN_USER");
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
