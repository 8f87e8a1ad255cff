/*
 * Shows a phone-binding dialog with a phone field, a verification-code field, a send button and a
 * bind button. showDialog rebuilds the dialog on each call, closing any earlier one held in the
 * dialog field. It wires the clicks to sendVerifyCode and bindPhone, which read the two inputs it
 * looks up after showing. checkShowBindPhone is the static gate: when enabled, it opens the dialog
 * at most once per calendar day for an unbound WeChat or visitor login whose registration age in
 * days reaches regDaysThreshold. In login mode the close button is hidden, the back key is
 * swallowed, and binding goes through LoginApi with the wx value; otherwise the stored token is
 * used and the cached user record is marked bound.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.LoginApi;
import app.sdk.request.SdkRequests;
import app.net.ApiError;
import app.base.AwDialog;
import app.base.BaseHttpResult;
import app.base.ResultCallback;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Date;

public class BindPhoneDialog {
    /**
     * Off by default; checkShowBindPhone returns at once while this is false.
     */
    public static boolean enabled = false;
    /**
     * Minimum whole days since registration; with 0, a user registered today passes the age check.
     */
    public static int regDaysThreshold = 0;

    public AwDialog dialog;
    public EditText phoneInput, verifyCodeInput;
    public SendVerifyCodeUtil verifyCodeSender;
    /**
     * Read once when the instance is built, so every dialog and request from this instance uses
     * that activity.
     */
    public final Activity activity = AwSDK.mActivity;

    public void show() {
        showDialog(false, null);
    }

    /**
     * isLogin and wx are captured by the click lambdas, so they stay fixed for the life of this
     * dialog.
     */
    public void showDialog(final boolean isLogin, final String wx) {
        dismiss();
        MMKVUtils.saveEventData("app_show_bind_phone");
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_bind_phone", getClass().getName())
                .setWidth(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setClickListener(ResourceUtil.getId(activity, "tv_send"), v -> onSendClick(isLogin, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_bind"), v -> onBindClick(isLogin, wx, v))
                .build();
        dialog.show();
        // The inputs are looked up only after show(), and sendVerifyCode and bindPhone dereference
        // them, so those methods rely on showDialog having run first.
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyCodeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // The helper wraps the send button; its send() is called only after the server accepts the
        // code request.
        verifyCodeSender = new SendVerifyCodeUtil(tvSend);

        if (isLogin) {
            TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
            tvHint.setText(ResourceUtil.getString("aw_first_bind_phone_hint"));
            ImageView ivClose = dialog.findViewById(ResourceUtil.getId(activity, "iv_close"));
            // INVISIBLE keeps the icon's layout space, so the header does not shift when the close
            // button is hidden.
            ivClose.setVisibility(View.INVISIBLE);
            //拦截返回键
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onSendClick(boolean isLogin, View v) {
        sendVerifyCode(isLogin);
    }

    private void onBindClick(boolean isLogin, String wx, View v) {
        bindPhone(activity, isLogin, wx);
    }

    public static void checkShowBindPhone() {
        if (!enabled) {
            return;
        }
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (userInfo.is_bind_mobile == 1) {
            return;
        }
        String loginType = userInfo.type;
        if (!loginType.equals("LOGIN_WEIXIN") && !loginType.equals("LOGIN_VISITOR")) {
            return;
        }
        long lastEnterGameTime = MMKVUtils.getLastEnterGameTime();
        // The last-enter-game time serves as the last-shown marker; it is written only when the
        // dialog is about to open, so a second call on the same day returns here.
        if (Kits.isToday(new Date(lastEnterGameTime))) {
            return;
        }
        long regTime = userInfo.new_game_user_regtime;
        // Registration time is treated as seconds, so the clock is converted too. Example: reg
        // 1,000,000 and now 1,259,200 give 259,200 s, which is 3 days; threshold 3 shows the
        // dialog, threshold 4 does not. Integer division drops partial days, so 2.9 days counts as
        // 2.
        long nowTime = System.currentTimeMillis() / 1000;
        long regAge = nowTime - regTime;
        regAge = regAge / (60 * 60 * 24);
        if (regAge < regDaysThreshold) {
            return;
        }
        // The day is stamped before showing, so a failure while building the dialog still blocks a
        // retry until tomorrow.
        MMKVUtils.setLastEnterGameTime(System.currentTimeMillis());
        new BindPhoneDialog().show();
    }

    public final void sendVerifyCode(boolean isLogin) {
        String phone = phoneInput.getText().toString();
        // The method returns without any request when Kits.checkPhone rejects the text.
        if (!Kits.checkPhone(phone)) return;
        SdkRequests.sendBindPhoneVerifyCode(activity, isLogin, phone, new ResultCallback<BaseHttpResult>() {
            @Override
            public void onSuccess(BaseHttpResult result) {
                super.onSuccess(result);
                verifyCodeSender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }

            @Override
            public void onError(ApiError e) {
                super.onError(e);
                // A 401 error closes the dialog; other errors leave it open so the user can try
                // again.
                if (e.getType() == 401) {
                    dismiss();
                }
            }
        });
    }

    public final void bindPhone(Activity activity, boolean isLogin, String wx) {
        String phone = phoneInput.getText().toString();
        String captcha = verifyCodeInput.getText().toString();
        // Both the phone and the code must pass their checks, or nothing is sent.
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(captcha)) return;
        // Login mode sends the wx value with the phone and code, and on success only closes the
        // dialog.
        if (isLogin) {
            LoginApi.bindWxPhone(phone, captcha, wx, new ResultCallback<LoginResultBean>() {
                @Override
                public void onSuccess(LoginResultBean res) {
                    super.onSuccess(res);
                    dismiss();
                }
            });
        } else {
            SdkRequests.bindPhone(activity, phone, captcha, MMKVUtils.getToken(), new ResultCallback<BaseHttpResult>() {
                @Override
                public void onSuccess(BaseHttpResult result) {
                    super.onSuccess(result);
                    // The cached record is marked bound so later checkShowBindPhone calls stop at
                    // the is_bind_mobile test; with no cached user, that step is skipped.
                    LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                    if (null != userInfo) {
                        userInfo.is_bind_mobile = 1;
                        MMKVUtils.saveUserInfo(userInfo);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                    dismiss();
                    // The float ball's web view is reloaded after binding.
                    FloatBallHelper.get().webViewReLoad();
                }

                @Override
                public void onError(ApiError e) {
                    super.onError(e);
                    if (e.getType() == 401) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while no dialog has been built yet.
     */
    public final void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
