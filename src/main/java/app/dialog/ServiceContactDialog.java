/*
 * Shows contact options taken from Constants.KEFU_BEAN. Each show() first saves an
 * "app_contact_service" event, then either shows a toast when no data exists or builds the dialog.
 * The qq, weixin and phone labels are filled, and each row whose value is empty is hidden. Tapping
 * the qq label opens contact_kefu in a browser, and tapping the phone label opens the dialer.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.AwDialog;

public class ServiceContactDialog {

    public AwDialog dialog;

    public ServiceContactDialog() {
    }

    public void show(final Activity activity) {
        // The event is saved before the null check, so attempts that end in the toast are counted
        // too.
        MMKVUtils.saveEventData("app_contact_service");
        dismiss();

        final SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        // At this point any earlier dialog is already closed and no new one is built.
        if (kefuBean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }

        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_service", getClass().getName())
                .setWidthDp(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_qq_number"), (v) -> {
                    // Read from Constants.KEFU_BEAN at click time, not from the kefuBean captured
                    // in show(). Note the qq label opens contact_kefu, not the qq value.
                    String kefuUrl = Constants.KEFU_BEAN.contact_kefu;
                    if (Kits.Empty.check(kefuUrl)) {
                        return;
                    }
                    Kits.App.openBrowser(activity, kefuUrl);
                })
                .addViewOnClick(ResourceUtil.getId(activity, "tv_phone_number"), (v) -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)) {
                        return;
                    }
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it
                    // does not place the call.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                })
                .build();

        dialog.show();
        RelativeLayout rlQq = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout rlWx = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout rlPhone = dialog.findViewById(ResourceUtil.getId(activity, "phone"));

        TextView tvQQ = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView tvWX = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView tvPhone = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));

        tvQQ.setText(kefuBean.qq);
        tvWX.setText(kefuBean.weixin);
        tvPhone.setText(kefuBean.phone);


        // Each row is hidden on its own. With qq empty but weixin and phone set, only the weixin
        // and phone rows remain.
        if (Kits.Empty.check(kefuBean.qq)) {
            rlQq.setVisibility(View.GONE);
        }

        if (Kits.Empty.check(kefuBean.weixin)) {
            rlWx.setVisibility(View.GONE);
        }

        if (Kits.Empty.check(kefuBean.phone)) {
            rlPhone.setVisibility(View.GONE);
        }

    }

    private void onBackClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
