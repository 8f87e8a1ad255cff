/*
 * Builds and runs a phone-number login dialog with two modes: a verification code or a password.
 * showDialog inflates the layout, wires each click to a handler, looks up the input views into
 * fields, and starts in code mode. The selected state of verifyLoginButton records the current
 * mode, which switchLoginMode sets and onLoginClick reads when choosing a login type.
 * sendVerifyCode asks for a login code and, only when the request succeeds, starts the countdown
 * on the send view. The view fields are filled in showDialog, so the handlers rely on it having
 * run first.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.AwDialog;
import app.base.BaseHttpResult;
import app.base.ResultCallback;
import app.sdk.LoginApi;
import app.sdk.request.SdkRequests;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

public class PhoneLoginDialog {
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public EditText pwInput;
    public RelativeLayout verifyLayout;
    public RelativeLayout pwLayout;

    public ImageView showPwIcon;
    /**
     * Tracks whether the password is shown as plain text; onTogglePwVisibility flips it and picks
     * the matching transformation and icon.
     */
    public boolean pwVisible;
    /**
     * One of these two transformations is applied to pwInput at a time. hideReturnsMethod shows
     * the characters and maskMethod hides them.
     */
    public final HideReturnsTransformationMethod hideReturnsMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod maskMethod = PasswordTransformationMethod.getInstance();

    public AwDialog dialog;

    public Button verifyLoginButton;
    public Button pwLoginButton;
    public SendVerifyCodeUtil verifyCodeSender;


    /**
     * Any earlier dialog held by this instance is dismissed first. Every handler is a lambda that
     * reads the view fields when it is clicked, so those fields can be assigned after show() has
     * inflated the layout.
     */
    public void showDialog(Activity activity) {
        dismissDialog();

        (dialog = new AwDialog.AwDialogBuilder(activity,
                "aw_dialog_phone_login",
                getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), v ->
                        onBackClick(v)
                )
                .setOnClickListener(ResourceUtil.getId(activity, "tv_send"), v ->
                        onSendCodeClick(activity, v)
                )
                .setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v ->
                        onLoginClick(v)
                )
                .setOnClickListener(ResourceUtil.getId(activity, "bt_verify_login"), v ->
                        onVerifyModeClick(activity, v)
                )
                .setOnClickListener(ResourceUtil.getId(activity, "bt_pd_login"), v ->
                        onPwModeClick(activity, v)
                )
                .setOnClickListener(ResourceUtil.getId(activity, "iv_show"), v -> {
                    onTogglePwVisibility(activity, v);
                })
                .build())
                .show();

        //获取手机号输入对象
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        //获取验证码输入对象
        verifyCodeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        // The send view is both the click target for requesting a code and the view that the
        // sender updates after a request succeeds.
        TextView verifyCodeView = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        verifyCodeSender = new SendVerifyCodeUtil(verifyCodeView);
        //获取密码显示按钮对象
        showPwIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        //获取密码输入对象
        pwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        // Each showing starts masked, and the flag is reset to match, so the first tap on the eye
        // icon reveals the text.
        pwVisible = false;
        pwInput.setTransformationMethod(maskMethod);
        //获取验证码登录按钮对象
        verifyLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_verify_login"));
        //获取密码登录按钮对象
        pwLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_pd_login"));
        //获取验证码输入布局对象
        verifyLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_verify_layout"));
        //获取密码输入布局对象
        pwLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_pw_layout"));

        //默认验证码登录方式
        switchLoginMode(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onBackClick(View v) {
        dismissDialog();
    }

    private void onSendCodeClick(Activity activity, View v) {
        sendVerifyCode(activity);
    }

    /**
     * The phone number is checked first, then the field for the current mode, and only then the
     * fast-click guard, so invalid input returns without touching the click timer.
     */
    private void onLoginClick(View v) {
        String account = phoneInput.getText().toString();

        if (!Kits.checkPhone(account)) {
            return;
        }
        // The mode comes from the button's selected state, which switchLoginMode sets, not from
        // which layout is visible.
        if (verifyLoginButton.isSelected()) {
            String code = verifyCodeInput.getText().toString();
            if (!Kits.checkVerifyCode(code)) {
                return;
            }
            // Repeated taps in quick succession are dropped after they pass validation, so at most
            // one login request goes out per burst of taps.
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }
            LoginApi.loginAccount(null, null, account, code, "LOGIN_PHONE");
        } else {
            String pw = pwInput.getText().toString();
            if (!Kits.checkPW(pw)) {
                return;
            }
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }
            // Password mode sends the MD5 of the password and a null code; code mode above sends
            // the raw code and a null password. The last argument names the login type.
            LoginApi.loginAccount(null, MD5Util.md5Encode(pw), account, null, "LOGIN_PHONE_PWD");
        }
    }

    private void onVerifyModeClick(Activity activity, View v) {
        // Tapping the mode that is already active does nothing, which avoids resetting colours and
        // visibility.
        if (verifyLoginButton.isSelected()) {
            return;
        }
        switchLoginMode(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onPwModeClick(Activity activity, View v) {
        if (pwLoginButton.isSelected()) {
            return;
        }
        // Mirrors the code-mode call: the password button is selected and themed, and only the
        // password layout is visible.
        switchLoginMode(activity, false, "aw_color_5d5d5d", true, "aw_theme_color", View.GONE, View.VISIBLE);
    }

    private void onTogglePwVisibility(Activity activity, View v) {
        pwVisible = !pwVisible;
        pwInput.setTransformationMethod(pwVisible ? hideReturnsMethod : maskMethod);
        // Moves the cursor to the end of the text after the transformation changes, so the user
        // can keep typing where they left off.
        pwInput.setSelection(pwInput.getText().length());
        String icon = pwVisible
                ? "aw_icon_pw_show"
                : "aw_icon_pw_hint";
        showPwIcon.setImageResource(ResourceUtil.getDrawableId(activity, icon));
    }

    /**
     * Selection, text colour and visibility are passed in as a set, and callers must keep them
     * consistent. For example, (true, "aw_theme_color", false, "aw_color_5d5d5d", VISIBLE, GONE)
     * selects code mode, colours its button with the theme and hides the password layout.
     */
    public void switchLoginMode(Activity activity,
                                boolean isSelectVerify,
                                String verifyTextColorName,
                                boolean isSelectPw,
                                String pwTextColorName,
                                int showVerifyLayout,
                                int showPwLayout) {
        verifyLoginButton.setSelected(isSelectVerify);
        verifyLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, verifyTextColorName)));

        pwLoginButton.setSelected(isSelectPw);
        pwLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, pwTextColorName)));

        verifyLayout.setVisibility(showVerifyLayout);

        pwLayout.setVisibility(showPwLayout);
    }

    /**
     * Nothing is sent if the phone check fails. The request uses scene "login", and the countdown
     * and toast run only inside onSuccess, so a failed request leaves the send view ready for
     * another tap.
     */
    public final void sendVerifyCode(Activity activity) {
        String account = phoneInput.getText().toString();
        if (Kits.checkPhone(account)) {
            String scene = "login";
            ResultCallback<BaseHttpResult> sendVerifyCodeCallback = new ResultCallback<BaseHttpResult>() {
                @Override
                public void onSuccess(BaseHttpResult r) {
                    super.onSuccess(r);
                    verifyCodeSender.send();
                    ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
                }
            };
            SdkRequests.sendRegisterVerifyCode(activity, account, scene, sendVerifyCodeCallback);
        }
    }

    /**
     * Only dismisses; the dialog reference is kept, so a later call dismisses the same dialog
     * again.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
