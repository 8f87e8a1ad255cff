/*
 * Shows a dialog where the logged-in user sets a new password with an SMS verification code.
 * show() posts construction to the main looper, and showDialog() reads the stored user info to
 * choose between the bound mobile and a typed phone number, then wires the clicks. The send button
 * requests a code and starts the resend countdown on success. The confirm button checks the code
 * and both password fields locally before calling resetPassword; its success stores the returned
 * user info, closes this dialog and the one tagged AlterPasswordDialog, and reloads the float-ball
 * web view. The view fields and isBindMobile are set only in showDialog(), so the click handlers
 * depend on it having run.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import app.sdk.request.SdkRequests;
import app.coin.CoinState;
import app.base.AwDialog;
import app.base.BaseHttpResult;
import app.base.ResultCallback;

/**
 * (修改密码弹框) dialog :aw_dialog_forget_pw
 */
public class ForgetPwdDialog {

    public EditText newPwEt;// 新密码
    public EditText againPwEt;// 再次输入密码
    /**
     * Both flags start false, matching the masked transformation that showDialog() applies to both
     * fields.
     */
    public boolean newPwShown;//是否显示新密码
    public boolean againPwShown;//是否显示再次输入密码

    // 手机号码
    public EditText phoneEt;
    // 验证码
    public EditText captchaEt;

    public ImageView newPwShowIcon;//新密码是否显示图标
    public ImageView againPwShowIcon;//再次密码是否显示图标

    //显示输入
    public final HideReturnsTransformationMethod plainTransformation = HideReturnsTransformationMethod.getInstance();
    //隐藏输入
    public final TransformationMethod passwordTransformation = PasswordTransformationMethod.getInstance();

    // 重发验证码工具类
    public SendVerifyCodeUtil sendCodeUtil;
    /**
     * Both requests send this flag. When it is true the phone field is hidden, but its text is
     * still read and passed.
     */
    public boolean isBindMobile;// 是否绑定手机号
    /**
     * Captured once from AwSDK.mActivity at construction; used for building the dialog and for
     * every resource id lookup.
     */
    public final Activity activity;

    /**
     * Stays null until showDialog() builds it; dismissDialog() checks for null, so calling it
     * early does nothing.
     */
    public AwDialog dialog;

    public ForgetPwdDialog() {
        activity = AwSDK.mActivity;
    }

    /**
     * Each call posts a brand-new instance to the main looper, so no field state carries over
     * between two openings.
     */
    public static void show() {
        MainLooper.getInstance().post(() -> new ForgetPwdDialog().showDialog());
    }

    public final void showDialog() {
        // On an instance created by show(), dialog is still null, so nothing closes here. Passing
        // false keeps AlterPasswordDialog open.
        dismissDialog(false);

        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        // With no stored user, or an is_bind_mobile that Kits.Empty.check treats as empty, the
        // method returns and no dialog appears.
        if (dataBean == null || Kits.Empty.check(dataBean.is_bind_mobile)) {
            return;
        }

        // Only the value 1 counts as bound; 0 or any other value takes the layout with the phone
        // input.
        this.isBindMobile = dataBean.is_bind_mobile == 1;
        AwDialog.AwDialogBuilder builder = new AwDialog.AwDialogBuilder(activity, "aw_dialog_forget_pw", getClass().getName()).setWidthDp(320)
                .setOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)// 返回
                .setOnClick(ResourceUtil.getId(activity, "iv_new_show"), this::onToggleNewPwVisibility)// 切换新密码输入可视化
                .setOnClick(ResourceUtil.getId(activity, "iv_again_show"), this::onToggleAgainPwVisibility)// 切换密码输入可视化
                .setOnClick(ResourceUtil.getId(activity, "tv_send"), this::onSendCodeClick)// 发送短信
                .setOnClick(ResourceUtil.getId(activity, "tv_alter"), this::onConfirmClick);// 确定修改
        dialog = builder.build();
        dialog.show();

        newPwShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againPwShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        newPwEt = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwEt = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        // Both fields start masked, so the first tap on an eye icon flips them to plain text.
        newPwEt.setTransformationMethod(passwordTransformation);
        againPwEt.setTransformationMethod(passwordTransformation);

        phoneEt = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        captchaEt = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView hintTv = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        LinearLayout layoutMyPhone = dialog.findViewById(ResourceUtil.getId(activity, "ll_my_phone"));
        TextView textMyPhone = dialog.findViewById(ResourceUtil.getId(activity, "tv_my_phone"));

        // Bound account: the hint and phone input are hidden and the stored mobile is shown.
        // Unbound: the hint and input are shown and the mobile row is hidden.
        hintTv.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
        layoutMyPhone.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        String mobile = dataBean.mobile;//手机号
        textMyPhone.setText(mobile);
        phoneEt.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);

        // 发送验证码
        TextView sendVerifyCode = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // 重发验证码工具类
        this.sendCodeUtil = new SendVerifyCodeUtil(sendVerifyCode);
    }

    private void onBackClick(View v) {
        dismissDialog(false);
    }

    private void onToggleNewPwVisibility(View v) {
        // The flag is flipped first, then updatePwVisibility re-renders the field and icon from
        // the new value.
        newPwShown = !newPwShown;
        updatePwVisibility(newPwEt, newPwShown, newPwShowIcon);
    }

    private void onToggleAgainPwVisibility(View v) {
        againPwShown = !againPwShown;
        updatePwVisibility(againPwEt, againPwShown, againPwShowIcon);
    }

    private void onSendCodeClick(View v) {
        sendVerifyCode();
    }

    private void onConfirmClick(View v) {
        submitNewPassword();
    }

    /**
     * Swaps the masking, then puts the cursor after the last character so that typing continues at
     * the end. Either view may be null; each part is skipped independently.
     */
    public final void updatePwVisibility(EditText etPW, boolean pwShown, ImageView ivShow) {
        if (etPW != null) {
            etPW.setTransformationMethod(pwShown ? plainTransformation : passwordTransformation);
            etPW.setSelection(etPW.getText().length());
        }
        if (ivShow != null) {
            // The drawable is resolved by name at runtime: the "show" icon when the text is
            // visible, the "hint" icon when it is masked.
            String drawablePw = pwShown ? "aw_icon_pw_show" : "aw_icon_pw_hint";
            ivShow.setImageResource(ResourceUtil.getDrawableId(activity, drawablePw));
        }
    }

    public final void sendVerifyCode() {
        // The phone field is read even when it is hidden for a bound account; isBindMobile travels
        // with it in the request.
        String phoneNumber = phoneEt.getText().toString();
        SdkRequests.sendFindPwdVerifyCode(activity,  isBindMobile, phoneNumber, "forgetPwd", new ResultCallback<BaseHttpResult>() {
            @Override
            public void onSuccess(BaseHttpResult baseHttpResult) {
                super.onSuccess(baseHttpResult);
                // The resend countdown is started only from onSuccess, after the request has
                // returned successfully.
                sendCodeUtil.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    public final void submitNewPassword() {
        String phoneNumber = phoneEt.getText().toString();
        String verifyCode = captchaEt.getText().toString();
        String newPw = newPwEt.getText().toString();
        String againPw = againPwEt.getText().toString();

        // The checks run in this order: code, new password, repeated password. The first one that
        // fails ends the submit without a request.
        if (!Kits.checkVerifyCode(verifyCode)) {
            return;
        }
        if (!Kits.checkPW(newPw)) {
            return;
        }
        if (!Kits.checkPW(againPw)) {
            return;
        }
        // Example: "abc123" and "abc124" both pass checkPW but differ, so the mismatch toast
        // appears and no request is sent.
        if (!newPw.equals(againPw)) {
            String notEqual = ResourceUtil.getString("aw_pw_disagree_hint");
            ToastUtil.toast(notEqual);
            return;
        }

        // At this point againPw equals newPw, so sending either one gives the same value.
        SdkRequests.resetPassword(activity,  isBindMobile, phoneNumber, againPw, verifyCode, new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean response) {
                super.onSuccess(response);
                // The returned user data replaces the stored user info before the dialogs close.
                MMKVUtils.saveUserInfo(response.data);
                String success = ResourceUtil.getString("aw_alter_pw_success");
                ToastUtil.toast(success);
                // Passing true also closes the dialog tagged with AlterPasswordDialog's class
                // name, so the user is not returned to it.
                dismissDialog(true);
                FloatBallHelper.get().webViewReLoad();
            }
        });
    }

    /**
     * When the flag is true, CoinState closes the dialog carrying AlterPasswordDialog's tag; this
     * dialog closes in either case if it exists.
     */
    public final void dismissDialog(boolean isCloseAlterDialog) {
        if (isCloseAlterDialog) {
            String alterPwTag = AlterPasswordDialog.class.getName();
            CoinState.closeByTag(alterPwTag);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
