/*
 * Builds the main login dialog, which lists the allowed login types and starts the one the user
 * picks. show() reduces the two configured lists to the four supported types and picks the
 * portrait or landscape layout. It wires the agreement links and buttons, then fills a
 * RecyclerView whose adapter starts with the primary list. The back button and the "more" link
 * flip isPrimaryPage through toggleLoginTypeList, which swaps the adapter data between the primary
 * and secondary lists. Choosing a type requires the agreement checkbox to be selected; the choice
 * is then recorded as an event and starts phone, account, WeChat or visitor login.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.login.ui.LoginTypeHorizontalAdapter;
import app.login.ui.LoginTypeVerticalAdapter;
import app.sdk.LoginApi;
import app.sdk.OneKeyLoginHelper;
import app.wechat.WeChatLauncher;
import app.base.AwDialog;

/**
 * (主登录弹框) dialog :aw_dialog_main_login
 */
public class LoginDialog {

    /**
     * Static, so the agree-click event is saved once per process, no matter how many LoginDialog
     * instances are created.
     */
    public static boolean agreeEventReported = false;

    /**
     * Its selected state serves as the agreement flag; it starts from Constants.IS_AGREE_POLICY
     * and gates onLoginTypeSelected.
     */
    public ImageView agreeCheckBox;//是否同意协议
    public ImageView backIcon;//返回按钮
    public TextView moreLoginTypeView;
    public LoginTypeHorizontalAdapter horizontalAdapter;
    public LoginTypeVerticalAdapter verticalAdapter;
    /**
     * filterLoginTypes returns its argument, so these fields hold the Constants lists themselves
     * after filtering.
     */
    public List<String> primaryLoginTypes;
    public List<String> secondaryLoginTypes;
    /**
     * State for countDebugTap. lastClickTime marks the first tap of the current run and is 0 when
     * no run is in progress.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    // 是否主登录页
    public boolean isPrimaryPage = true;
    // 弹窗
    public AwDialog dialog;

    /**
     * 展示框
     *
     * @param activity  主activity
     */
    public void show(Activity activity) {
        // If show is called again on the same instance, the earlier window is closed before the
        // new one replaces it.
        dismissDialog();
        isPrimaryPage = true;

        // Filtering removes entries from the Constants lists in place, so they stay reduced for
        // later calls.
        primaryLoginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST1);
        secondaryLoginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST2);

        String layoutName = "aw_dialog_main_login";
        int width = 320;
        // Landscape uses a separate layout and a wider dialog: 400dp instead of 320dp.
        if (Constants.IS_LANDSCAPE) {
            layoutName = "aw_dialog_main_login_horizontal";
            width = 400;
        }

        AwDialog.AwDialogBuilder builder = new AwDialog.AwDialogBuilder(activity, layoutName, getClass().getName()).setWidthDp(width)
                .setOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)// 返回
                .setOnClick(ResourceUtil.getId(activity, "tv_more_login_type"), this::onMoreLoginTypeClick)
                .setOnClick(ResourceUtil.getId(activity, "tv_service"), v -> new ServiceContactDialog().show(activity))
                .setOnClick(ResourceUtil.getId(activity, "iv_select"), this::onAgreeCheckClick)
                .setOnClick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL))
                .setOnClick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL))
                .setOnClick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> AgreementDialog.showAgreement(activity, Constants.CHILDREN_URL))
                .setOnClick(ResourceUtil.getId(activity, "tv_log"), this::onLogClick)
                .setOnClick(ResourceUtil.getId(activity, "iv_logo"), this::onLogoClick);//logo点击事件
        dialog = builder.build();
        dialog.show();
        ImageView logoIv = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoIv.setVisibility(View.GONE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            logoIv.setImageDrawable(drawable);
        }
        agreeCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        agreeCheckBox.setSelected(Constants.IS_AGREE_POLICY);
        TextView serviceButton = dialog.findViewById(ResourceUtil.getId(activity, "tv_service"));
        // INVISIBLE rather than GONE, so the button still takes its space and the layout does not
        // shift.
        if (!Constants.IS_SHOW_SERVICE_DIALOG) {
            // 隐藏客服按钮，重新设置边距
            hideServiceView(serviceButton);
        }

        backIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        if (isPrimaryPage) {
            // 无历史登录账号时不显示返回按钮，不可手动关闭主登录弹框
            final ArrayList<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            // The back icon and the Back-key block both depend on the same check: with no saved
            // accounts the dialog can only be left by logging in.
            backIcon.setVisibility(Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE);
            if (Kits.Empty.check(userInfoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 拦截返回键
                        return true;
                    }
                    return false;
                });
            }
        }

        moreLoginTypeView = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        // With no secondary types there is nothing to switch to, so the "more" link is removed.
        if (Kits.Empty.check(secondaryLoginTypes)) {
            moreLoginTypeView.setVisibility(View.GONE);
        }

        // 登录类型选择列表
        initRecycler(activity);


        // 当主次登录类型合计可选项不大于1项，移除底部提示语
        int itemCount = 0;
        // Example: primary [LOGIN_PHONE] with an empty secondary list gives 1, so the hint is
        // hidden. One entry in each list gives 2, and the hint stays.
        if (!Kits.Empty.check(primaryLoginTypes)) {
            itemCount += primaryLoginTypes.size();
        }
        if (!Kits.Empty.check(secondaryLoginTypes)) {
            itemCount += secondaryLoginTypes.size();
        }
        if (itemCount <= 1) {
            LinearLayout hintLayout = dialog.findViewById(ResourceUtil.getId(activity, "ll_hint"));
            hintLayout.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View v) {
        // On the secondary list, back returns to the primary list instead of closing the dialog.
        if (isPrimaryPage) {
            // close dialog
            dismissDialog();
        } else {
            // back to primary
            toggleLoginTypeList();
        }
    }

    private void onMoreLoginTypeClick(View v) {
        // 切换登录类型列表
        toggleLoginTypeList();
    }

    private void onAgreeCheckClick(View v) {
        if (agreeCheckBox != null) {
            agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
        }
        // The flag is set before the save, so only the first tap in the process records the event.
        if (!agreeEventReported) {
            agreeEventReported = true;
            reportEvent("app_click_agree_agreement_privacy");// 点击同意用户协议和隐私协议
        }
    }

    private void onLogClick(View v) {
        countDebugTap();
    }

    private void onLogoClick(View v) {
        countDebugTap();
    }

    /**
     * A run counts taps that fall within 3000 ms of its first tap; lastClickTime is updated only
     * when a run starts. Example: taps at 0, 500, 1000, 2000 and 2900 ms reach 5 and toggle
     * logging. A tap at 3100 ms would instead start a new run with the count at 1.
     */
    public void countDebugTap() {
        long currentTime = System.currentTimeMillis();
        // 检查点击时间间隔是否在3秒内
        if (lastClickTime == 0 || currentTime - lastClickTime > 3000) {
            lastClickTime = currentTime;
            // 重置点击计数
            clickCount = 1;
        } else {
            clickCount++;
        }
        // 检查是否满足点击次数条件
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // 重置点击计数
            clickCount = 0;
            // Both values are reset after a toggle, so the next tap starts a new run of five.
            lastClickTime = 0;
        }
    }


    /**
     * 隐藏客服按钮，重新设置边距
     *
     * @param serviceButton 客服按钮
     */
    public void hideServiceView(TextView serviceButton) {
        // The padding is 10dp on the left, top and right, and 0 on the bottom.
        int padding = DensityUtil.dp2px(10.0F);
        serviceButton.setVisibility(View.INVISIBLE);
        serviceButton.setPadding(padding, padding, padding, 0);
    }

    /**
     * 登录类型选择列表
     *
     * @param activity 当前activity
     */
    public void initRecycler(Activity activity) {
        // Only the adapter for the current orientation is created; the other stays null, which is
        // how toggleLoginTypeList picks which one to update.
        final RecyclerView rlvLoginList = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        final SyLinearLayoutManager horizontalManager = new SyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        final SyLinearLayoutManager verticalManager = new SyLinearLayoutManager(activity);
        rlvLoginList.setLayoutManager(Constants.IS_LANDSCAPE ? horizontalManager : verticalManager);
        if (Constants.IS_LANDSCAPE) {
            horizontalAdapter = createHorizontalAdapter(activity);
        } else {
            verticalAdapter = createVerticalAdapter(activity);
        }
        rlvLoginList.setAdapter(Constants.IS_LANDSCAPE ? horizontalAdapter : verticalAdapter);
    }

    public void toggleLoginTypeList() {
        // The page flips first, and every visibility below is worked out from the new value.
        isPrimaryPage = !isPrimaryPage;
        if (backIcon != null && moreLoginTypeView != null) {
            final ArrayList<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            if (backIcon != null) {
                // 无历史登录账号时不显示返回按钮，不可手动关闭主登录弹框
                backIcon.setVisibility(isPrimaryPage ? (Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE) : View.VISIBLE);
            }
            if (moreLoginTypeView != null) {
                moreLoginTypeView.setVisibility(isPrimaryPage ? View.VISIBLE : View.GONE);
            }
            // The Back-key block is installed again on each toggle when there are no saved
            // accounts; it is never removed.
            if (Kits.Empty.check(userInfoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 拦截返回键
                        return true;
                    }
                    return false;
                });
            }
            // The adapter keeps its orientation; only its data is swapped to the list for the
            // current page.
            List<String> loginTypeList = isPrimaryPage ? primaryLoginTypes : secondaryLoginTypes;
            if (horizontalAdapter != null) {
                horizontalAdapter.setData(loginTypeList);
            } else if (verticalAdapter != null) {
                verticalAdapter.setData(loginTypeList);
            }
        }
    }

    /**
     * Each item click passes the item's type string to onLoginTypeSelected; the list starts with
     * the primary types.
     */
    public final LoginTypeVerticalAdapter createVerticalAdapter(Activity activity) {
        LoginTypeVerticalAdapter adapter = new LoginTypeVerticalAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeVerticalAdapter.LoginTypeViewHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag, LoginTypeVerticalAdapter.LoginTypeViewHolder holder) {
                onLoginTypeSelected(activity, model);
            }
        });
        adapter.setData(primaryLoginTypes);
        return adapter;
    }

    public final LoginTypeHorizontalAdapter createHorizontalAdapter(Activity activity) {
        LoginTypeHorizontalAdapter adapter = new LoginTypeHorizontalAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeHorizontalAdapter.ButtonViewHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag, LoginTypeHorizontalAdapter.ButtonViewHolder holder) {
                onLoginTypeSelected(activity, model);
            }
        });
        adapter.setData(primaryLoginTypes);
        return adapter;
    }

    public final void onLoginTypeSelected(Activity activity, String loginType) {
        // When the agreement is not ticked, the method shows a toast and stops: no event is
        // recorded and no login starts.
        if (agreeCheckBox != null && !agreeCheckBox.isSelected()) {
            String notAgreeHint = ResourceUtil.getString("aw_read_agree_agreement");
            ToastUtil.toast(notAgreeHint);
            return;
        }
        // The first-agree event is recorded only after the checkbox check passes and before any
        // login branch runs.
        reportFirstAgree();
        switch (loginType) {
            case "LOGIN_PHONE":
                // 手机号登录
                reportEvent("app_login_phone");
                new OneKeyLoginHelper().requestLoginToken(5000);
                break;
            case "LOGIN_USER":
                // account登录页面，
                reportEvent("app_login_account");
                new PasswordLoginDialog().show(activity);
                break;
            case "LOGIN_WEIXIN":
                // 微信
                reportEvent("app_login_wechat");
                WeChatLauncher.login();
                break;
            case "LOGIN_VISITOR":
                // Only the visitor path has the fast-click guard; a repeated tap is logged and
                // ignored.
                if (ClickUtils.isFastClick()) {
                    // 快速登录防爆点击
                    LogTool.e("快速登录防爆点击");
                    break;
                }
                // 快速登录页面，一键登录，
                reportEvent("app_login_fast");
                LoginApi.registerAccount(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            // Unknown types do nothing; after filterLoginTypes only the four cases above can reach
            // this switch.
            default:

                break;
        }
    }

    /**
     * Each event carries the device MAC under "mac" and is passed to MMKVUtils.saveEventData.
     */
    public final void reportEvent(String event) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = event;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    public final void reportFirstAgree() {
        // The persistent flag is cleared before the event is saved, so the first-agree event is
        // saved only while MMKVUtils reports it as still needed.
        if (MMKVUtils.needAgreeAgreementReport()) {
            MMKVUtils.setNoNeedAgreeAgreementReport();
            // 用户第一次确定同意隐私协议
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    /**
     * Removes entries through the iterator so the list can shrink during the loop. Example:
     * [LOGIN_PHONE, LOGIN_OTHER, LOGIN_USER] becomes [LOGIN_PHONE, LOGIN_USER]. A null list or
     * null element throws NullPointerException, and an unmodifiable list throws
     * UnsupportedOperationException.
     */
    public final List<String> filterLoginTypes(List<String> loginTypeList) {
        Iterator<String> iterator = loginTypeList.iterator();
        while (iterator.hasNext()) {
            String type = iterator.next();
            if (type.equals("LOGIN_PHONE")
                    || type.equals("LOGIN_USER")
                    || type.equals("LOGIN_VISITOR")
                    || type.equals("LOGIN_WEIXIN")) {
                continue;
            }
            iterator.remove();
        }
        return loginTypeList;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
