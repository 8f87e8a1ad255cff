/*
 * Shows an agreement page in a WebView inside a dialog sized to the screen. showAgreement posts
 * the work to MainLooper and builds a fresh instance for each call. showDialog stops early if the
 * activity or application is destroyed, or if the url is empty. The title is chosen by matching
 * the url against the children's, user-agreement and privacy urls in Constants, and the optional
 * logo comes from Constants.LOGO_RES. The agree button only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;
import app.base.AwDialog;

public class AgreementDialog {

    public AwDialog dialog;

    /**
     * Each call makes a new AgreementDialog, so the dismiss at the top of showDialog can only
     * close a dialog from that same instance, never one opened by an earlier call.
     */
    public static void showAgreement(final Activity activity, final String url) {
        MainLooper.getInstance().post(() -> {
            new AgreementDialog().showDialog(activity, url);
        });
    }

    public final void showDialog(final Activity activity, final String url) {
        // 确保旧的 dialog 被 dismiss
        dismiss();

        if (ContextUtil.isDestroy(activity)) return;
        Application app = AwSDK.mApplication;
        if (ContextUtil.isDestroy(app)) return;

        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // In landscape the dialog takes two thirds of the screen width and the full height less
        // 40dp; in portrait it is 320dp wide and two thirds of the screen height. A 2400x1080
        // landscape screen gives width 1600 and height 1080 minus dp2px(40).
        final int width = Constants.IS_LANDSCAPE
                ? (point.x * 2 / 3)
                : DensityUtil.dp2px(320);

        final int height = Constants.IS_LANDSCAPE
                ? (point.y - DensityUtil.dp2px(40))
                : (point.y * 2 / 3);

        dialog = new AwDialog.AwDialogBuilder(
                activity, "aw_dialog_agreement", getClass().getName())
                .width(width).height(height)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_agree"), v -> onAgreeClick(v))
                .build();

        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty LOGO_RES hides the logo view instead of looking up a drawable by an empty name.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity,
                    ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            ivLogo.setImageDrawable(drawable);
        }

        TextView tvName = dialog.findViewById(ResourceUtil.getId(activity, "tv_name"));
        // Any url that is neither CHILDREN_URL nor AGREEMENT_URL is titled as the privacy policy.
        if (url.equals(Constants.CHILDREN_URL)) {
            tvName.setText(ResourceUtil.getString("aw_child_privacy_agreement_text"));
        } else {
            tvName.setText(ResourceUtil.getString(
                    url.equals(Constants.AGREEMENT_URL)
                            ? "aw_user_agreement_text"
                            : "aw_privacy_tactics_text"));
        }

        WebView webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));

        // The WebView is configured before loadUrl, so the settings apply to the first load.
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.loadUrl(url);

        LogTool.e("url:" + url);
    }

    private void onAgreeClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
