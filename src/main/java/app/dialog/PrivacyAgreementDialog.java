/*
 * Shows the first-start agreement and privacy dialog. Its hint text gets three clickable,
 * underlined, theme-colored links that open AgreementDialog with the children, agreement or
 * privacy URL. showAgreement posts the build onto MainLooper, so callers need not be on the UI
 * thread. Reject notifies AwSDKNotifier with false, records a reject event and ends the process
 * two seconds later. Agree dismisses, saves the config, records an agree event, shows a permission
 * hint popup below the button and passes it to PermissionsUtil.initPermission. Each event goes
 * through reportEvent, which checks MMKVUtils.isNeedReport for that event name.
 */
package app.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.sdk.request.SdkRequests;
import app.base.AwDialog;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 协议和隐私弹框
 */
public class PrivacyAgreementDialog {

    public AwDialog dialog;


    public static void showAgreement(Activity activity, SdkConfigBean.DataBean dataBean) {
        MainLooper.getInstance().post(() -> {
            new PrivacyAgreementDialog().showDialog(activity, dataBean);
        });
    }

    public final void showDialog(Activity activity, SdkConfigBean.DataBean dataBean) {
        dismiss();
        // The show event is reported before the dialog is built, so it is recorded even if
        // building fails.
        reportEvent(dataBean, "app_show_agreement_privacy");
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_first_start", getClass().getName())
                .setWidth(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_reject"), v -> onRejectClick(dataBean, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_agree"), v -> onAgreeClick(dataBean, activity, v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//拦截返回键

        // The links are placed on the text already in the layout, so the span positions depend on
        // that layout string.
        TextView tvHint = this.dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        String hintText = tvHint.getText().toString();
        // The three links are found by fixed lengths. The first starts where
        // aw_child_privacy_agreement appears in tv_hint and is 8 chars long. Each following link
        // starts one char later and is 6 chars long. With childLinkStart = 10 the ranges are 10–18,
        // 19–25 and 26–32. The hint must contain that string, or indexOf gives -1 and setSpan
        // rejects the negative start.
        int childLinkStart = hintText.indexOf(activity.getString(ResourceUtil.getStringId(activity, "aw_child_privacy_agreement")));
        int childLinkEnd = childLinkStart + 8;
        int agreementLinkStart = childLinkEnd + 1;
        int agreementLinkEnd = agreementLinkStart + 6;
        int privacyLinkStart = agreementLinkEnd + 1;
        int privacyLinkEnd = privacyLinkStart + 6;
        SpannableString spannableString = new SpannableString(hintText);
        // A ClickableSpan receives taps only once LinkMovementMethod is set on the TextView below.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.showAgreement(activity, Constants.CHILDREN_URL);
            }
        }, childLinkStart, childLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL);
            }
        }, agreementLinkStart, agreementLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL);
            }
        }, privacyLinkStart, privacyLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan does not underline or recolor these ranges by itself here; both are added
        // as separate spans.
        spannableString.setSpan(new UnderlineSpan(), childLinkStart, childLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), agreementLinkStart, agreementLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), privacyLinkStart, privacyLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The theme color is resolved by resource name and applied to all three link ranges.
        int highlightColor = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color"));
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), childLinkStart, childLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), agreementLinkStart, agreementLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), privacyLinkStart, privacyLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without this movement method, the clickable spans would not respond to taps.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvHint.setText(spannableString);
    }

    private void onRejectClick(SdkConfigBean.DataBean dataBean, View v) {
        // The host is told of the refusal before the delayed exit is scheduled.
        AwSDKNotifier.notifyAwPrivacy(false);
        LogTool.isDebug = true;
        reportEvent(dataBean, "app_agreement_privacy_click_reject");
        // System.exit runs 2000 ms later on the main looper; reject does not dismiss the dialog,
        // so it stays on screen until then.
        MainLooper.getInstance().postDelayed(() -> System.exit(0), 2 * 1000);

    }


    private void onAgreeClick(SdkConfigBean.DataBean dataBean, Activity activity, View v) {
        dismiss();
        // The SDK config is saved only on agreement.
        MMKVUtils.saveSdkConfig(dataBean);
        reportEvent(dataBean, "app_agreement_privacy_click_agree");
        // The popup is shown first, then handed with the activity to
        // PermissionsUtil.initPermission.
        PopupWindow popupWindow = showPermissionHint(activity, v);
        PermissionsUtil.initPermission(activity, popupWindow);
    }

    /**
     * When MMKVUtils.isNeedReport(event) is false, nothing is saved or sent. Otherwise the event
     * is saved with the device MAC, then reportEvents(dataBean) is called.
     */
    public final void reportEvent(SdkConfigBean.DataBean dataBean, String event) {
        if (MMKVUtils.isNeedReport(event)) {
            EventData.EventsBean eventData = new EventData.EventsBean();
            eventData.event = event;
            eventData.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventData);
            SdkRequests.reportEvents(dataBean);
        }
    }

    public void dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }

    public final PopupWindow showPermissionHint(Activity activity, View anchorView) {
        View contentView = activity.getLayoutInflater().inflate(
                ResourceUtil.getLayoutId(activity, "aw_dialog_permission_hint"),
                null);
        // The x offset is half of the screen width left over beside the 350 dp popup, measured
        // from the anchor's left edge. Example: 1080 px wide at density 3 leaves 1080 − 1050 = 30,
        // so the offset is 15 px. The −50 px y offset lifts the popup up over the anchor.
        int spareWidth = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(350);
        PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dp2px(350), ActionBar.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.showAsDropDown(anchorView, spareWidth / 2, -50);
        popupWindow.setOutsideTouchable(false);
        return popupWindow;
    }
}
