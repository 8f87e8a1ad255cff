/*
 * Shows a gift-code dialog with the code text from Constants.GIFT_CODE and an image loaded from
 * Constants.GIFT_IMG_URL. showGiftDialog posts creation and display through MainLooper. The
 * receive button only closes the dialog. The switch-account button saves an event, closes the
 * dialog and logs out with the SCREEN_TIME type.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.base.AwDialog;
import app.sdk.LoginManager;

public class GiftRetainDialog {
    public final Activity activity;
    public AwDialog dialog;

    public GiftRetainDialog() {
        // The activity is captured once, at construction. A later change of AwSDK.mActivity does
        // not affect this instance.
        activity = AwSDK.mActivity;
    }

    public static void showGiftDialog() {
        // Construction happens inside the posted runnable, so AwSDK.mActivity is read when the
        // runnable runs, not when showGiftDialog is called.
        MainLooper.getInstance().post(()->new GiftRetainDialog().showDialog());
    }

    public final void showDialog() {
        dismiss();
        dialog=new AwDialog.AwDialogBuilder(activity,"aw_dialog_retain_gift",getClass().getName())
                .setWidthDp(320)
                .addViewOnClick(ResourceUtil.getId(activity,"tv_receive_gift"),this::onReceiveClick)
                .addViewOnClick(ResourceUtil.getId(activity,"tv_switch_account"),this::onSwitchAccountClick)
                .build();

        dialog.show();
        TextView tvGiftCode = dialog.findViewById(ResourceUtil.getId(activity, "tv_gift_code"));
        tvGiftCode.setText(Constants.GIFT_CODE);

        ImageView ivGiftCode = dialog.findViewById(ResourceUtil.getId(activity, "iv_gift_code"));
        // Glide loads the image into the view after the dialog is already showing.
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(ivGiftCode);

    }

    private void onReceiveClick(View v){
        dismiss();
    }

    private void onSwitchAccountClick(View v) {
        // The event is saved before the dialog closes and the logout starts.
        MMKVUtils.saveEventData("app_realname_switch");
        dismiss();
        LoginManager.logoutByType(Constants.LogoutType.SCREEN_TIME);
    }

    public final void dismiss(){
        if (dialog != null){
            dialog.dismiss();
        }
    }
}
