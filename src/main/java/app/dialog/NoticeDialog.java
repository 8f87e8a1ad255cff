/*
 * Shows a server-supplied list of notices one at a time, after both enableShow and onEnterGameMain
 * have run, in either order, and each has called tryShow. tryShow starts a fetch. showNotice(pos)
 * checks the entry at pos, skips image notices that have no picture, and stops while the
 * indulgence or real-name dialogs are active; otherwise it builds a new NoticeDialog. showDialog
 * chooses an image or a text layout, skips notices already marked today through MMKVUtils, and
 * wires click handlers. Those handlers move the shared static index forward and usually call
 * showNotice again. The list, cursor and current entry are static, so every instance works on the
 * same sequence.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import app.sdk.request.SdkRequests;
import app.base.AwDialog;

import java.util.Date;
import java.util.List;

public class NoticeDialog {
    public final Activity activity;

    /**
     * tryShow returns early unless both this flag and Constants.IS_ENTER_GAME_MAIN are true.
     */
    public static volatile boolean canShow;
    public static volatile boolean useAltFlow;
    public static volatile boolean hasPendingNotice;
    public static List<NoticeBean.DataBean> notices;
    public static NoticeBean.DataBean currentNotice;
    /**
     * Cursor into notices. Skip paths and click handlers increment it before calling showNotice,
     * so each call moves to the following entry.
     */
    public static int index;
    public AwDialog dialog;
    public boolean showNotShowOption;
    public static volatile boolean isImageNotice;
    public static volatile boolean isTextNotice;
    public static String picUrl;
    public ImageView selectView;

    static {
        index = 0;
    }

    public NoticeDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void enableShow() {
        canShow = true;
        tryShow();
    }

    public static void onEnterGameMain() {
        Constants.IS_ENTER_GAME_MAIN = true;
        tryShow();
    }

    public static void tryShow() {
        if (!canShow) {
            return;
        }

        if (!Constants.IS_ENTER_GAME_MAIN) {
            return;
        }

        // When set, tryShow calls fetchRanking instead of fetchNotice.
        if (useAltFlow) {
            SdkRequests.fetchRanking();
        } else {
            SdkRequests.fetchNotice();
        }
    }

    public static void showNotice(int pos) {
        if (pos < 0) {
            return;
        }

        if (Kits.Empty.check(notices)) {
            return;
        }

        if (notices.size() <= pos) {
            return;
        }

        currentNotice = notices.get(pos);

        if (currentNotice == null) {
            return;
        }

        String type = currentNotice.type;
        isImageNotice = type.equals("IMAGE") || type.equals("ACT");

        // Any type other than IMAGE, ACT, TEXT or CLOSESERVER returns without advancing index, so
        // the chain of notices ends here.
        if (!isImageNotice && !type.equals("TEXT") && !type.equals("CLOSESERVER")) {
            return;
        }

        picUrl = currentNotice.pic;

        // For example, an IMAGE notice at index 0 with an empty pic recurses into showNotice(1).
        if (isImageNotice && Kits.Empty.check(picUrl)) {
            showNotice(++index);
            return;
        }

        // Returns without advancing index, so a later showNotice(index) tries the same entry
        // again.
        if (IndulgeHintDialog.indulgeHintShowing) {
            return;
        }

        if (RealNameAuthDialog.dialogShowing || RealNameAuthDialog.deferShow) {
            return;
        }

        // 启动dialog
        currentNotice.isShow = true;
        new NoticeDialog().showDialog();
    }

    // 文本通知显示次数由两部分组成：1是通知本身的配置；2是用户在本地做了标记。
    public final void showDialog() {
        dismissDialog();

        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        String type = currentNotice.type;
        // jump_menu is used when it is non-empty; otherwise jump_link is used.
        String jumpUrl = Kits.Empty.check(currentNotice.jump_menu)
                ? currentNotice.jump_link : currentNotice.jump_menu;

        if (!Kits.Empty.check(type)) {
            isTextNotice = type.equals("TEXT");
        }

        String freq = currentNotice.freq;
        // 非每次都显示的通知，无论如何都不会显示 “不再提示” 选项。
        // 只有文本类型的通知才有 “不再提示”。
        if (!Kits.Empty.check(freq)) {
            // When freq is empty the field keeps its default false, and the "don't show again" row
            // stays hidden.
            showNotShowOption = isTextNotice && freq.equals("EVERY_TIME");
        }

        // ACT and CLOSESERVER notices keep 0, so the once-per-day check below never skips them.
        long lastCheckedTime = 0L;
        if (isTextNotice) {
            lastCheckedTime = MMKVUtils.getTextLastCheckedTime();
        } else if (type.equals("IMAGE")) {
            lastCheckedTime = MMKVUtils.getImageLastCheckedTime();
        }

        // If the stored stamp falls on today, this notice is skipped and the next index is tried.
        if (lastCheckedTime > 0L) {
            if (Kits.isToday(new Date(lastCheckedTime))) {
                showNotice(++index);
                return;
            }
        }

        MMKVUtils.saveEventData("app_show_banner_notice");

        if (isImageNotice) {
            // An image notice with neither a menu nor a link to open is skipped for the next one.
            if (jumpUrl == null) {
                showNotice(++index);
                return;
            }

            // The image dialog is 400 wide in landscape and 280 in portrait; the text dialog below
            // is a fixed 320.
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_rank", getClass().getName())
                    .setWidth(width)
                    .addClickListener(ResourceUtil.getId(activity, "iv_rank"), v -> onBannerJump(jumpUrl, v))
                    .addClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                    .build();
            // Image notices record their daily stamp when shown. Text notices record it only in
            // onExitClick.
            if ("ONCE_PER_DAY".equals(freq)) {
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());
            }
        } else {
            dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_notice", getClass().getName())
                    .setWidth(320)
                    .addClickListener(ResourceUtil.getId(activity, "tv_exit"), v -> onExitClick(freq, type, jumpUrl, v))
                    .addClickListener(ResourceUtil.getId(activity, "iv_select"), this::onSelectClick)
                    .build();
        }

        dialog.show();
        // 禁止通过back关闭
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Every dismissal triggers fetchRanking, including dismissDialog calls from the click
        // handlers.
        dialog.setOnDismissListener(dialog -> SdkRequests.fetchRanking());

        if (isImageNotice) {
            ImageView ivRank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            Glide.with(activity).load(picUrl).into(ivRank);
        } else {
            // 文本通知
            TextView tvTitle = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            EditText etMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            TextView tvExit = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));

            LinearLayout noShowLayout = dialog.findViewById(
                    ResourceUtil.getId(activity, "layout_not_show"));
            // The "don't show again" row is visible only for EVERY_TIME text notices, as set
            // above.
            noShowLayout.setVisibility(showNotShowOption ? View.VISIBLE : View.GONE);

            selectView = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));

            tvTitle.setText(currentNotice.title);
            // An empty title is replaced by a default string for TEXT and CLOSESERVER notices;
            // IMAGE and ACT notices never reach this branch.
            if (Kits.Empty.check(currentNotice.title)) {
                if (isTextNotice) {
                    tvTitle.setText(ResourceUtil.getString("aw_notice"));
                }
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvTitle.setText(ResourceUtil.getString("aw_close_server_notice"));
                }
            }

            etMsg.setText(currentNotice.content);

            tvExit.setText(currentNotice.button_text);
            // Same fallback as the title: TEXT gets the acknowledge label and CLOSESERVER gets the
            // exit-game label.
            if (Kits.Empty.check(currentNotice.button_text)) {
                if (isTextNotice) {
                    tvExit.setText(ResourceUtil.getString("aw_know"));
                }
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvExit.setText(ResourceUtil.getString("aw_exit_game"));
                }
            }
        }
    }

    private void onBannerJump(String jumpUrl, View v) {
        if (!Kits.Empty.check(jumpUrl)) {
            MMKVUtils.saveEventData("app_banner_notice");
            dismissDialog();
            FloatBallHelper.get().showWebDialog(jumpUrl);

            // After opening the web dialog, index moves past this notice but no next notice is
            // shown from here.
            index++;
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
        showNotice(++index);
    }

    private void onExitClick(String freq, String type, String jumpUrl, View v) {
        dismissDialog();

        // && binds tighter than ||, so the stamp is saved for ONCE_PER_DAY notices, or when the
        // option row is shown and its checkbox is selected.
        if ("ONCE_PER_DAY".equals(freq) || showNotShowOption && selectView.isSelected()) {
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        }

        index++;

        if (type.equals("CLOSESERVER")) {
            // For CLOSESERVER notices, the exit button ends the whole process.
            System.exit(0);
        } else if (isTextNotice && !Kits.Empty.check(jumpUrl)) {
            MMKVUtils.saveEventData("app_banner_notice");
            FloatBallHelper.get().showWebDialog(jumpUrl);
        } else {
            showNotice(index);
        }
    }

    private void onSelectClick(View v) {
        // The checkbox state lives only in the view's selected flag, which onExitClick reads.
        selectView.setSelected(!selectView.isSelected());
    }

    /**
     * dialog is null until showDialog builds one, so calling this on a fresh instance does
     * nothing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
