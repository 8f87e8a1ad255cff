/*
 * Shows a quick-login dialog for accounts saved on the device. show() picks a portrait or
 * landscape layout, wires the clicks, blocks the back key and sets the agreement checkbox. It then
 * displays the first stored account through showAccount and builds the dropdown list with
 * initRecyclerView. The tag toggles a list reloaded from MMKVUtils. Picking an entry shows it, and
 * delete removes it from storage and from the adapter. Login requires the agreement to be ticked
 * and records a one-time agreement event. It then looks up stored credentials by the text in
 * accountText and calls LoginApi.loginAccount. accountText is the shared state that links the
 * chosen account to login.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.MyNestedScrollView;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.base.AwDialog;
import app.sdk.LoginApi;
import app.login.ui.AccountAdapter;

public class FastLoginDialog {
    public AwDialog dialog;

    public ImageView agreeIcon;

    // 切换账号
    public MyNestedScrollView accountListView;
    public RecyclerView accountRecyclerView;
    public AccountAdapter accountAdapter;

    public ImageView loginTypeIcon;
    public TextView accountText;

    public ArrayList<LoginResultBean.DataBean> accounts;

    public LoginDialog otherLoginDialog;

    public FastLoginDialog() {
    }

    public void show(final Activity activity) {
        dismiss();
        String layoutName = "aw_dialog_account_fast_login";
        // Portrait uses the standard layout at 320dp. When Constants.IS_LANDSCAPE is set, it uses
        // the horizontal layout at 400dp.
        int width=320;
        if (Constants.IS_LANDSCAPE){
            layoutName = "aw_dialog_account_fast_login_horizontal";
            width=400;
        }
        dialog = new AwDialog.AwDialogBuilder(activity, layoutName, getClass().getName())
                .setWidthDp(width)
                .addViewOnClick(ResourceUtil.getId(activity, "rl_tag"), this::toggleAccountList)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_other_login"), (v) -> onOtherLoginClick(activity,v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_select"), this::onAgreeClick)
                .addViewOnClick(ResourceUtil.getId(activity,"tv_service_agreement"), (v)-> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL))
                .addViewOnClick(ResourceUtil.getId(activity,"tv_privacy"),(v)->AgreementDialog.showAgreement(activity,Constants.PRIVACY_URL))
                .addViewOnClick(ResourceUtil.getId(activity,"tv_child_privacy"),(v)->AgreementDialog.showAgreement(activity,Constants.CHILDREN_URL))
                .build();

        dialog.show();


        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty Constants.LOGO_RES hides the logo. Otherwise the name is resolved to a drawable
        // id and shown.
        if (Kits.Empty.check(Constants.LOGO_RES)){
            ivLogo.setVisibility(View.GONE);
        }else {
            Drawable logo = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            ivLogo.setImageDrawable(logo);
        }

        dialog.setOnKeyListener((dialog, code, event) -> {
            // Returning true consumes the back key, so it cannot close this dialog. Other keys
            // return false and get default handling.
            if (code == KeyEvent.KEYCODE_BACK){
                return true;
            }
            return false;
        });


        agreeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The checkbox starts from Constants.IS_AGREE_POLICY. onAgreeClick later flips only the
        // view's selected state.
        agreeIcon.setSelected(Constants.IS_AGREE_POLICY);

        //初始化账号列表
        accountListView = dialog.findViewById(ResourceUtil.getId(activity, "nested_scroll_view"));

        //获取登录首条记录，直接设置
        loginTypeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_login_type"));
        accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));

        // If nothing is stored this is null, and showAccount returns without touching the views.
        LoginResultBean.DataBean loginInfo = MMKVUtils.getFirstUserInfo();

        showAccount(activity, loginInfo);

        // accountAdapter is created only here, so toggleAccountList and the deletion path in
        // onLoginClick rely on show() having finished.
        initRecyclerView(activity);

    }

    private void toggleAccountList(View v){
        // Both views are null until show() has run, so the click is ignored then.
        if (accountRecyclerView  == null || accountListView == null){
            return;
        }
        if (accountListView.getVisibility() == View.VISIBLE){
            accountListView.setVisibility(View.GONE);
        }else {
            // 获取账号列表
            accounts = MMKVUtils.getUserInfoList();
            if (Kits.Empty.check(accounts)){
                accounts = new ArrayList<>();
            }
            accountAdapter.setData(accounts);
            // The dropdown opens only when there is at least one account. Otherwise it stays
            // hidden and the missing records are logged.
            if (accountAdapter.getDataSource().size() > 0){
                accountListView.setVisibility(View.VISIBLE);
            }else {
                accountListView.setVisibility(View.GONE);
                LogTool.e("本地无用户登录记录");
            }
        }
    }

    private void onOtherLoginClick(final Activity activity, View v){
        // The other-login dialog is created once and reused on later clicks.
        if (otherLoginDialog == null){
            otherLoginDialog = new LoginDialog();
        }
        otherLoginDialog.show(activity);
    }

    private void onLoginClick(View v) {

        // Without the ticked agreement the tap only shows a toast, before any event is saved or
        // any login is attempted.
        if (agreeIcon != null && !agreeIcon.isSelected()){
            String msg = ResourceUtil.getString("aw_read_agree_agreement");
            ToastUtil.toast(msg);
            return;
        }
        // This runs before the account lookup, so the first-agree event is saved even when the
        // account turns out to be missing.
        reportAgreement();
        String account = accountText.getText().toString();
        // 找到用户数据，调用登录接口
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo(account);
        if (Kits.Empty.check(dataBean)){
            ToastUtil.toast(ResourceUtil.getString("aw_account_no_exist"));
            // 账号已被删除
            List<LoginResultBean.DataBean> dataSource = accountAdapter.getDataSource();
            if (!Kits.Empty.check(dataSource)){
                // Using iterator.remove lets matching entries be dropped while walking the list.
                // With entries "a" and "b" and shown text "b", only "a" remains.
                Iterator<LoginResultBean.DataBean> iterator = dataSource.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().show_account.equals(account)){
                        iterator.remove();
                    }
                }
            }
            return;
        }
        // When ClickUtils.isFastClick reports a rapid repeat, the tap is logged and no login
        // request is sent.
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        // The stored account and pwd are passed as stored. The type is always "LOGIN_USER",
        // whatever the record's own type is.
        LoginApi.loginAccount(dataBean.account,dataBean.pwd,null,null,"LOGIN_USER");
    }

    private void onAgreeClick(View v) {
        agreeIcon.setSelected(!agreeIcon.isSelected());
    }

    public final void reportAgreement(){
        // The flag is cleared as the event is saved. The event is then queued only once, for as
        // long as needAgreeAgreementReport keeps returning false.
        if (MMKVUtils.needAgreeAgreementReport()){
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    public final void initRecyclerView(final Activity activity) {
        accountRecyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        // 初始化适配器
        accountRecyclerView.setLayoutManager(new SyLinearLayoutManager(activity));
        accountAdapter = new AccountAdapter(activity);
        accountAdapter.setRecItemClick(new RecyclerItemCallback<LoginResultBean.DataBean, AccountAdapter.AccountViewHolder>() {
            @Override
            public void onItemClick(int position, LoginResultBean.DataBean model, int tag, AccountAdapter.AccountViewHolder holder) {
                // ACTION_SELECT shows the chosen account and collapses the list. ACTION_DELETE
                // removes the record from storage by account and from the adapter by position.
                if (tag == AccountAdapter.ACTION_SELECT){
                    showAccount(activity, model);
                    accountListView.setVisibility(View.GONE);
                }else if (tag == AccountAdapter.ACTION_DELETE){
                    MMKVUtils.deleteUserInfo(model.account);
                    accountAdapter.removeElement(position);
                }
            }
        });

        accountRecyclerView.setAdapter(accountAdapter);
    }

    public final void showAccount(Activity activity, LoginResultBean.DataBean model){
        if (model == null) return;
        if (accountText != null) {
            accountText.setText(model.show_account);
        }
        // The type string picks the icon. A type not listed here leaves the current icon
        // unchanged.
        switch (model.type){
            case "LOGIN_USER":
                //自生账号
                setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_user_selected"));
                break;
            case "LOGIN_PHONE":
                //手机账号
                setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_phone_selected"));
                break;
            case "LOGIN_WEIXIN":
                //微信
                setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_weixin_selected"));
                break;
            case "LOGIN_VISITOR":
                // 游客
                setLoginTypeIcon(ResourceUtil.getDrawableId(activity,"aw_icon_account_visitor_selected"));
                break;
        }
    }

    public final void setLoginTypeIcon(int resId){
        // loginTypeIcon is null before show() has looked it up, so the call is skipped then.
        if (loginTypeIcon != null){
            loginTypeIcon.setImageResource(resId);
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
