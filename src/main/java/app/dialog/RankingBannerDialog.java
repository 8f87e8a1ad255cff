/*
 * Shows one entry of a static ranking list as a banner dialog and steps through the list as the
 * user closes each banner. The list and the current index are static and shared by every instance.
 * Closing a banner starts a fresh instance at the next index, and the chain stops when the index
 * runs past the list or an entry has no image. Nothing is shown while the indulge-hint or
 * real-name dialogs are up or deferred, or when there is no live activity or login token.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.base.AwDialog;

public class RankingBannerDialog {
    public AwDialog dialog;

    /**
     * Creates a new instance per banner, so each instance's dialog field holds only one banner.
     */
    public static void showRankingAt(int position) {
        new RankingBannerDialog().showRankingBanner(position);
    }

    public static List<RankingBean.DataBean> rankingList;
    public static volatile int currentPosition;
    public static volatile boolean bannerShown = false;


    /**
     * A negative position keeps the stored index, so showRankingAt(-1) shows the current banner
     * again.
     */
    public void showRankingBanner(int position) {
        if (position >= 0) {
            currentPosition = position;
        }
        if (currentPosition < 0) {
            return;
        }
        dismissDialog();
        if (IndulgeHintDialog.indulgeHintShowing) {
            return;
        }
        if (RealNameAuthDialog.dialogShowing || RealNameAuthDialog.deferShow) {
            return;
        }
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        //未登录
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            return;
        }
        //没有推荐数据
        if (Kits.Empty.check(rankingList)) {
            return;
        }
        // An index past the end ends the chain. With three entries, closing the banner at index 2
        // asks for index 3 and returns here.
        if (rankingList.size() <= currentPosition) {
            return;
        }
        final RankingBean.DataBean data = rankingList.get(currentPosition);
        if (data == null || Kits.Empty.check(data.img_normal)) {
            return;
        }
        // Marks the entry as displayed in the shared list before the dialog is built.
        data.isShow = true;
        rankingList.set(currentPosition, data);
        // The width is 400 in landscape and 280 in portrait.
        int dialogWidth = Constants.IS_LANDSCAPE ? 400 : 280;

        //上报 Banner 弹窗
        MMKVUtils.saveEventData("app_show_banner_rank");
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_rank", getClass().getName())
                .setWidth(dialogWidth)
                .addClickListener(ResourceUtil.getId(activity, "iv_rank"), view -> onBannerClicked(data, view))
                .addClickListener(ResourceUtil.getId(activity, "iv_close"), view -> onBannerCloseClicked(view))
                .build();
        dialog.show();

        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        //排行榜banner消失后 判断是否需要展示绑定手机号
        dialog.setOnDismissListener(dialog -> BindPhoneDialog.checkShowBindPhone());

        final ImageView ivRank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
        Glide.with(activity).load(data.img_normal).into(ivRank);
    }

    private void onBannerClicked(RankingBean.DataBean data, View view) {
        // An entry without a jump URL makes the click do nothing, and the banner stays open.
        if (!Kits.Empty.check(data.jump_url)) {
            //上报 点击排行榜banner
            MMKVUtils.saveEventData("app_banner_rank");
            dismissDialog();
            FloatBallHelper.get().showWebDialog(data.jump_url);
        }
    }

    private void onBannerCloseClicked(View view) {
        dismissDialog();
        // The next instance is created after this one is dismissed, so the bind-phone check from
        // the dismiss listener runs between banners as well as after the last one.
        showRankingAt(currentPosition + 1);
    }


    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
