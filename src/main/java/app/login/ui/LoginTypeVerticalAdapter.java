/*
 * Lists the available login types as stacked rows, each with an icon and a label chosen by its
 * type string. Every row after the first gets a 10 dp top margin, so the first sits flush with the
 * top of the list. Tapping a row's container reports it to the inherited listener with
 * ACTION_CLICK, its position and its type string.
 */
package app.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import adapter.BaseRecyclerAdapter;

public class LoginTypeVerticalAdapter extends BaseRecyclerAdapter<String, LoginTypeVerticalAdapter.LoginTypeViewHolder> {
    /**
     * The only action code this adapter reports.
     */
    public static int ACTION_CLICK = 0;    // 点击按钮

    public LoginTypeVerticalAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<String> data) {
        super.addData(data);
    }

    @Override
    public LoginTypeViewHolder createViewHolder(View itemView) {
        return new LoginTypeViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item_vertical";
    }

    @Override
    public void onBindViewHolder(LoginTypeViewHolder holder, int position) {
        // The cast requires container's layout params to be RecyclerView.LayoutParams; the margin
        // is set on both branches because holders are reused, so a row that moves to position 0
        // must drop an earlier 10 dp margin.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
        if (position ==0 ){
            layoutParams.topMargin = 0;
        }else {
            layoutParams.topMargin = DensityUtil.dip2px(10f);
        }
        String type = data.get(position);
        Drawable drawable = null;
        switch (type) {
            case "LOGIN_VISITOR":    // 游客登录
                // The visitor label depends on list size: the enter-game text when it is the only
                // type, the quick-game text otherwise.
                if (data.size() == 1) {
                    holder.nameText.setText(ResourceUtil.getString("aw_click_enter_game"));
                } else {
                    holder.nameText.setText(ResourceUtil.getString("aw_fast_game"));
                }
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_visitor_vertical"));
                break;

            case "LOGIN_USER":       // 用户登录
                holder.nameText.setText(ResourceUtil.getString("aw_account_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_account_vertical"));
                break;

            case "LOGIN_PHONE":      // 手机号码登录
                holder.nameText.setText(ResourceUtil.getString("aw_phone_number_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_phone_vertical"));
                break;

            case "LOGIN_WEIXIN":     // 微信登录
                holder.nameText.setText(ResourceUtil.getString("aw_wx_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_weixin_vertical"));
                break;

            default:
                break;
        }

        // Types outside the four cases leave drawable null, so the icon and the label keep
        // whatever a reused holder showed before.
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        }
        // The lambda captures position and type at bind time, and onItemClick later passes on
        // those values.
        holder.container.setOnClickListener(v -> onItemClick(position, type, holder, v));
    }

    private void onItemClick(int position, String type, LoginTypeViewHolder holder, View v) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, type, ACTION_CLICK, holder);
        }
    }

    public static class LoginTypeViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final TextView nameText;
        public final ImageView icon;

        public LoginTypeViewHolder(View itemView) {
            super(itemView);
            // Ids are found by name, so the vertical item layout must define rl_item, iv_icon and
            // tv_login_type_name.
            container = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_item"));
            icon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_icon"));
            nameText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_login_type_name"));
        }
    }

}
