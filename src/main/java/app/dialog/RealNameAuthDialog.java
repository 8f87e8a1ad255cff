/*
 * Shows the real-name verification dialog, either after login or with payment parameters saved so
 * that payment can continue afterwards. Requests are posted to the main thread and pass several
 * checks (splash finished, logged in, not yet certified, no external handler) before a config
 * request decides whether the dialog offers a bonus. The pay data and bonus settings are kept in
 * static fields, so a dialog that was deferred while the update or indulge-hint dialog was open
 * reuses them when AppUpdater's dismiss listener shows it. Input is checked live with pass/error
 * icons and checked again on submit. On success the dialog stores the verification result and
 * resumes any pending payment.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.AwDialog;
import app.base.ResultCallback;
import app.net.ApiError;
import app.widget.SimpleTextWatcher;
import app.sdk.request.SdkRequests;
import app.sdk.AuthManager;
import app.sdk.LoginManager;
import app.sdk.ShareHelper;

/**
 * @Description 实名认证弹窗
 */
public class RealNameAuthDialog {
    // 有支付进来，携带支付参数，登录进来不携带
    public static PayHandData pendingPayData;
    /**
     * Whether the last saved request offered a bonus; it picks both the button label and the
     * empty-input message.
     */
    public static boolean pendingShowRed;
    public static String pendingBonusMsg;
    /**
     * Set when showing was blocked by the update or indulge-hint dialog. AppUpdater reads it on
     * dismiss, and a successful show clears it.
     */
    public static volatile boolean deferShow;
    // 是否隐藏切换账号按钮
    public static volatile boolean hideSwitchAccount;
    public AwDialog dialog;
    public EditText nameEdit;
    public EditText idCardEdit;
    public ImageView nameHintIcon;
    public ImageView idCardHintIcon;
    public Drawable passIcon;
    public Drawable errorIcon;
    public String inputName;
    public String inputIdCard;
    public static volatile boolean dialogShowing;
    /**
     * Read as HTML when the dialog is built.
     */
    public static String realNameTip;

    public static void checkAndShowAuth() {
        if (ShareHelper.isShowing) {
            return;
        }
        postShowAuthName(false, null);
    }

    public static void postShowAuthName(boolean hideSwitch, PayHandData paydata) {
        // Posting moves the work onto the main thread, which the dialog needs, and each request
        // gets a fresh instance.
        MainLooper.getInstance().post(() -> {
            new RealNameAuthDialog().requestAuthName(hideSwitch, paydata);
        });
    }

    public final void requestAuthName(boolean hideSwitch, PayHandData paydata) {
        if (!SplashAdDialog.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        if (LoginManager.logoutIfNotLoggedIn()) {
            return;
        }
        dismissDialog();
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // is_cert is compared with the string "1", and any other value counts as not yet
        // certified.
        if (userInfo != null && userInfo.is_cert.equals("1")) {
            ToastUtil.toast(ResourceUtil.getString("aw_is_real_name"));
            return;
        }
        if (AwSDK.showAuthNameListener != null) {
            // 外部自定义实名认证弹窗
            AwSDK.showAuthNameListener.showAuthName(true, hideSwitch);
            return;
        }
        SdkRequests.fetchRedWhiteConfig(new ResultCallback<RedWhiteConfigBean>() {
            @Override
            public void onSuccess(RedWhiteConfigBean data) {
                // A bonus is shown only when the config has name_auth_repacket equal to 1. A
                // failed request shows the normal dialog, the same as no bonus.
                if (data != null && data.data != null && data.data.name_auth_repacket == 1) {
                    // 展示红包白名单提示
                    showRealNameDialog(paydata, true, data.data.name_auth_repacket_msg, true);
                } else {
                    // 否则展示常规提示
                    showRealNameDialog(paydata, false, "", true);
                }
            }

            @Override
            public void onError(ApiError data) {
                showRealNameDialog(paydata, false, "", true);
            }
        });
    }

    /**
     * When save is false the stored pay data and bonus settings stay as they are. The deferred
     * path from AppUpdater uses that to reshow what was saved earlier.
     */
    public void showRealNameDialog(PayHandData paydata, boolean showRed, String redTip, boolean save) {
        MMKVUtils.saveEventData("app_realname_open");
        if (save) {
            pendingPayData = paydata;
            pendingShowRed = showRed;
            pendingBonusMsg = redTip;
        }

        // A blocking dialog causes a deferral, which will be replayed later. Being already on
        // screen only returns and defers nothing.
        if (IndulgeHintDialog.indulgeHintShowing) {
            deferShow = true;
            return;
        }
        if (AppUpdater.dialogShowing) {
            deferShow = true;
            return;
        }
        if (dialogShowing) {
            LogTool.e("正在显示实名弹窗");
            return;
        }
        // The flag is cleared before the activity check, so a destroyed activity drops the request
        // without deferring it.
        deferShow = false;
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        dialogShowing = true;
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_auth_name", getClass().getName())
                .setHeight(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_certification"), this::onCertificationClick)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // 不允许点击返回取消
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        dialog.setOnDismissListener(dialog -> dialogShowing = false);
        passIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_pass"));
        errorIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_error"));
        TextView title = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        title.setText(Html.fromHtml(realNameTip));
        nameEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_name"));
        nameHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_name_hint"));
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                if (Kits.Empty.check(input)) {
                    nameHintIcon.setVisibility(View.GONE);
                    return;
                }
                // Bullet, full stop and the ideographic full stop are all mapped to the middle dot
                // before the check. For example, "A.B" is checked as "A·B". The text in the field
                // stays as typed.
                input = input.replace("•", "·")
                        .replace(".", "·")
                        .replace("。", "·");
                nameHintIcon.setVisibility(View.VISIBLE);
                nameHintIcon.setImageDrawable(Kits.checkName(input) ? passIcon : errorIcon);
            }
        });
        idCardEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_idcard"));
        idCardHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_idcard_hint"));
        idCardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                if (Kits.Empty.check(input)) {
                    idCardHintIcon.setVisibility(View.GONE);
                    return;
                }
                idCardHintIcon.setVisibility(View.VISIBLE);
                idCardHintIcon.setImageDrawable(Kits.checkIdCard(input, false) ? passIcon : errorIcon);
            }
        });
        TextView redTipMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_auth_bonus"));
        // The bonus line appears only when a bonus was offered and its message is not empty.
        redTipMsg.setText(pendingBonusMsg);
        redTipMsg.setVisibility(pendingShowRed ? View.VISIBLE : View.GONE);
        if (Kits.Empty.check(pendingBonusMsg)) {
            redTipMsg.setVisibility(View.GONE);
        }
        TextView tvCertification = dialog.findViewById(ResourceUtil.getId(activity, "tv_certification"));
        tvCertification.setText(ResourceUtil.getString(pendingShowRed ? "aw_get_bonus" : "aw_promptly_auth"));
        if (hideSwitchAccount) {
            TextView tvSwitchAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));
            tvSwitchAccount.setVisibility(View.GONE);
        }
    }

    private void onCertificationClick(View v) {
        // The static pending values are used, so a dialog reshown after deferral submits with the
        // pay data saved when it was first requested.
        submitAuthName(pendingPayData, pendingShowRed);
    }

    private void onSwitchAccountClick(View v) {
        // 点击切换账号
        if (!Kits.Empty.check(Constants.GIFT_CODE) && !Kits.Empty.check(Constants.GIFT_IMG_URL)) {
            GiftRetainDialog.showGiftDialog();
        } else {
            MMKVUtils.saveEventData("app_realname_switch");
            dismissDialog();
            LoginManager.logoutByType(Constants.LogoutType.SCREEN_TIME);
        }
    }

    /**
     * Checks run in this order: both fields empty, name empty, name format after the same dot
     * mapping the watcher uses, then ID number. A failed ID check returns here without a toast
     * from this method.
     */
    public final void submitAuthName(PayHandData paydata, boolean showRed) {
        if (ClickUtils.isFastClick()) return;
        inputName = nameEdit.getText().toString();
        inputIdCard = idCardEdit.getText().toString();
        // 检测输入姓名和身份证号码是否合法
        if (Kits.Empty.check(inputName) && Kits.Empty.check(inputIdCard)) {
            if (showRed) {
                ToastUtil.toast(ResourceUtil.getString("aw_real_hint_white_user"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_and_name"));
            }
            return;
        }
        if (Kits.Empty.check(inputName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        inputName = inputName
                .replace("•", "·")
                .replace(".", "·")
                .replace("。", "·");
        if (!Kits.checkName(inputName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        if (!Kits.checkIdCard(inputIdCard, true)) {
            return;
        }
        MMKVUtils.saveEventData("app_realname_start");
        // 提交实名认证
        SdkRequests.certifyRealName(AwSDK.mActivity, inputName, inputIdCard, new ResultCallback<AuthNameBean>() {
            @Override
            public void onSuccess(AuthNameBean result) {
                super.onSuccess(result);
                // The dialog closes before the result is checked, so a missing result leaves it
                // closed without any message.
                dismissDialog();
                if (result == null || result.data == null) {
                    return;
                }
                AuthNameBean.DataBean data = result.data;
                // If the minor play-time check returns true, the flow stops here: the auth info is
                // not updated and payment is not resumed.
                if (AuthManager.checkMinorPlayTime(data.is_adult, data.left_play_time, data.msg, false)) {
                    return;
                }
                // 更新实名认证数据
                AuthManager.updateAuthInfo(data.is_adult, data.sex, data.age, data.birth_date, data.left_play_time, data.msg);
                // 刷新网页
                FloatBallHelper.get().webViewReLoad();
                ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                // 继续支付流程
                if (paydata != null && paydata.payData != null) {
                    SdkRequests.pay(paydata.payType, paydata.payData);
                }
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }
}
