/*
 * Binds saved login accounts to rows that show the account text, an icon for the login type and a
 * delete button. A tap on the row or on the delete icon goes to the listener inherited from
 * BaseRecyclerAdapter with ACTION_SELECT or ACTION_DELETE, together with the position, the account
 * and the holder.
 */
package app.login.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import adapter.BaseRecyclerAdapter;

public class AccountAdapter extends BaseRecyclerAdapter<LoginResultBean.DataBean, AccountAdapter.AccountViewHolder> {
    /**
     * Action codes passed as the third argument of onItemClick, so one listener can tell a
     * selection from a deletion.
     */
    public static int ACTION_SELECT = 0;      // 选择账号
    public static int ACTION_DELETE = 1;      // 删除账号

    public AccountAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<LoginResultBean.DataBean> data) {
        super.addData(data);
    }

    @Override
    public AccountViewHolder createViewHolder(View itemView) {
        return new AccountViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_accoun_item";
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        final LoginResultBean.DataBean dataBean = data.get(position);
        // The delete icon is hidden when the list holds at most one account, so a lone account
        // offers no delete tap; with two or more, every row shows it.
        holder.deleteIcon.setVisibility(data.size() <= 1 ? View.GONE : View.VISIBLE);
        holder.accountText.setText(dataBean.show_account);

        // A type outside the four cases leaves typeIcon untouched, so a reused row keeps the icon
        // of the account it showed before.
        switch (dataBean.type) {
            case "LOGIN_VISITOR":    // 游客登录
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_visitor"));
                break;

            case "LOGIN_USER":       // 用户登录
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_user"));
                break;

            case "LOGIN_PHONE":      // 手机号码登录
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_phone"));
                break;

            case "LOGIN_WEIXIN":     // 微信登录
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_weixin"));
                break;

            default:
                break;
        }

        // position and dataBean are captured when the row is bound, and these are the values the
        // listener receives on a later tap.
        holder.deleteIcon.setOnClickListener(v -> onDeleteClick(position, dataBean, holder, v));
        holder.itemView.setOnClickListener(v -> onSelectClick(position, dataBean, holder, v));
    }

    // 删除选项
    private void onDeleteClick(int position, LoginResultBean.DataBean dataBean, AccountViewHolder holder, View v) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, dataBean, ACTION_DELETE, holder);
        }
    }

    // 选择账号
    private void onSelectClick(int position, LoginResultBean.DataBean dataBean, AccountViewHolder holder, View v) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, dataBean, ACTION_SELECT, holder);
        }
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final TextView accountText;
        public final ImageView deleteIcon;

        public AccountViewHolder(View itemView) {
            super(itemView);
            // Ids are resolved by name through ResourceUtil, so the layout named by getLayoutName
            // must contain iv_login_type, tv_account and iv_delete.
            typeIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_login_type"));
            accountText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_account"));
            deleteIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_delete"));
        }
    }
}
