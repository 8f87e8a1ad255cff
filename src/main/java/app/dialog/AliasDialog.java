/*
 * Shows a dialog where the logged-in user sets an account alias. show() builds and opens the
 * dialog, fills the current-account label from stored user info and keeps a reference to the alias
 * input. Tapping the alter button calls submitAlias, which checks the text with
 * Kits.checkAccountAlias and sends it through SdkRequests. On success it updates the stored
 * show_account, shows a toast, reloads the float ball web view and closes the dialog. show() must
 * run before submitAlias, because submitAlias reads aliasInput.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.AwDialog;
import app.base.BaseHttpResult;
import app.base.ResultCallback;
import app.sdk.request.SdkRequests;

public class AliasDialog {
    public AwDialog dialog;

    public EditText aliasInput;

    public void show() {
        final Activity activity = AwSDK.mActivity;
        // Closing any dialog still held by this instance keeps repeated show() calls from stacking
        // dialogs, since the field is then replaced.
        dismiss();
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_set_account_alias", getClass().getName())
                .setWidthDp(320).addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_alter"), (v) -> onAliasClick(activity, v))
                .build();

        dialog.show();
        TextView tvAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo != null) {
            // With no stored user info the label keeps whatever text the layout gives it.
            tvAccount.setText(ResourceUtil.getString("aw_current_account") + "：" + userInfo.show_account);
        }
        // aliasInput is assigned only here, so submitAlias depends on show() having run.
        aliasInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onAliasClick(final Activity activity, View v) {
        submitAlias(activity);
    }

    public final void submitAlias(final Activity activity) {
        final String accountAlias = aliasInput.getText().toString();
        // The request is sent only when Kits.checkAccountAlias accepts the text; otherwise the
        // click does nothing here.
        if (Kits.checkAccountAlias(accountAlias)) {
            SdkRequests.setAccountAlias(activity, accountAlias, new ResultCallback<BaseHttpResult>() {
                @Override
                public void onSuccess(BaseHttpResult result) {
                    super.onSuccess(result);
                    // 更新用户数据
                    LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                    if (userInfo != null) {
                        // The local copy is updated so that later reads of stored user info show
                        // the new alias; typing "alpha" makes the stored show_account "alpha".
                        userInfo.show_account = accountAlias;
                        MMKVUtils.saveUserInfo(userInfo);
                    }

                    ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
                    FloatBallHelper.get().webViewReLoad();
                    dismiss();
                }
            });
        }
    }

    /**
     * The null check lets dismiss() be called before the first show().
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
