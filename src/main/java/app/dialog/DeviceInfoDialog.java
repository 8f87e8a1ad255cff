/*
 * Shows a dialog of account and device details, and copies them to the clipboard on request. show
 * appends each value to the label text the layout already holds in its TextView, so each line
 * reads as label plus value. It hides the user-id and device-id lines when their value is missing
 * or empty. The copy handler reads the same TextViews back, so it copies exactly what show wrote,
 * one line per view.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import sdk.channel.ChannelReporter;
import app.base.AwDialog;

public class DeviceInfoDialog {

    /**
     * Captured at construction; the dialog, the resource lookups and the clipboard copy all use
     * this activity.
     */
    public final Activity activity = AwSDK.mActivity;

    public AwDialog dialog;

    /**
     * Set by show and read by onCopyClick, so the copy only works on a dialog that show has
     * filled.
     */
    public TextView tvUserId;
    public TextView tvChannelId;
    public TextView tvImei;
    public TextView tvImei2;
    public TextView tvOaid;
    public TextView tvVersionName;
    public TextView tvPackageName;

    public void show() {
        dismiss();

        this.dialog = new AwDialog.AwDialogBuilder(
                this.activity,
                "aw_dialog_show_hint_msg",
                getClass().getName()
        ).widthDp(320)
                .addViewOnClick(
                        ResourceUtil.getId(activity, "iv_close"),
                        v -> onCloseClick(v)
                )
                .addViewOnClick(
                        ResourceUtil.getId(activity, "tv_copy"),
                        v -> onCopyClick(v)
                )
                .build();

        this.dialog.show();
        // Swallow the back key so the dialog can only be closed by its button
        this.dialog.setOnKeyListener(
                (dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK
        );

        this.tvUserId = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_userid")
        );
        this.tvChannelId = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_channel_id")
        );
        this.tvImei = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_imei")
        );
        this.tvImei2 = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_imei2")
        );
        this.tvOaid = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_oa_id")
        );
        this.tvVersionName = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_version_name")
        );
        this.tvPackageName = this.dialog.findViewById(
                ResourceUtil.getId(this.activity, "tv_package_name")
        );

        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();

        // With no saved user, the user-id line is hidden rather than showing a bare label.
        if (dataBean != null) {
            this.tvUserId.setText(
                    this.tvUserId.getText() + dataBean.account
            );
        } else {
            this.tvUserId.setVisibility(View.GONE);
        }

        // The channel id gets no emptiness check, so this line stays visible even when the value
        // is empty.
        this.tvChannelId.setText(
                this.tvChannelId.getText() + ChannelReporter.channelId
        );

        this.tvImei.setText(
                this.tvImei.getText() + Constants.IMEI
        );
        // The text is written before visibility is decided, so onCopyClick still copies the bare
        // label of a hidden line.
        this.tvImei.setVisibility(
                Kits.Empty.check(Constants.IMEI)
                        ? View.GONE
                        : View.VISIBLE
        );

        this.tvImei2.setText(
                this.tvImei2.getText() + Constants.IMEI2
        );
        this.tvImei2.setVisibility(
                Kits.Empty.check(Constants.IMEI2)
                        ? View.GONE
                        : View.VISIBLE
        );

        this.tvOaid.setText(
                this.tvOaid.getText() + Constants.OAID
        );
        this.tvOaid.setVisibility(
                Kits.Empty.check(Constants.OAID)
                        ? View.GONE
                        : View.VISIBLE
        );

        // The version line is the app version name followed by "&" and the SDK version, e.g. "1.2&3.0.6".
        this.tvVersionName.setText(
                this.tvVersionName.getText()
                        + Kits.Package.getVersionName()
                        + "&" + Constants.SDKVersionName.VERSION_NAME
        );

        // The package name gets no emptiness check either, so this line is always visible.
        this.tvPackageName.setText(
                this.tvPackageName.getText()
                        + DeviceUtil.getPackageName()
        );
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onCopyClick(View v) {
        // The copy order differs from the order show fills the views: the OAID comes before the
        // second IMEI.
        StringBuilder sb = new StringBuilder();

        // Hidden lines still contribute their text; e.g. a user-id line hidden for lack of saved
        // info still copies its label. Every line ends with "\n", including the last.
        sb.append(this.tvUserId.getText().toString()).append("\n");
        sb.append(this.tvChannelId.getText().toString()).append("\n");
        sb.append(this.tvImei.getText().toString()).append("\n");
        sb.append(this.tvOaid.getText().toString()).append("\n");
        sb.append(this.tvImei2.getText().toString()).append("\n");
        sb.append(this.tvVersionName.getText().toString()).append("\n");
        sb.append(this.tvPackageName.getText().toString()).append("\n");

        Kits.App.copyClipboard(
                this.activity,
                sb.toString()
        );

        ToastUtil.toast(
                ResourceUtil.getString("aw_clipboard_is_copy")
        );
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
