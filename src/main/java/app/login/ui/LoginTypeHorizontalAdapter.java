/*
 * Lays out the available login types as buttons in one row, each with a label and a 43 dp top icon
 * chosen by its type string. After binding, each button's width is set to an equal share of the
 * parent's inner width, which is measured once and cached in containerWidth. Taps go to the
 * inherited listener with ACTION_CLICK, the position and the type string.
 */
package app.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import adapter.BaseRecyclerAdapter;

public class LoginTypeHorizontalAdapter extends BaseRecyclerAdapter<String, LoginTypeHorizontalAdapter.ButtonViewHolder> {
    public static int ACTION_CLICK = 0;    // 点击按钮
    /**
     * Parent width minus start and end padding, in pixels; 0 means not yet measured, and once set
     * it is never measured again, so a later change in the parent's size is not picked up.
     */
    public int containerWidth = 0;

    public LoginTypeHorizontalAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<String> data) {
        super.addData(data);
    }

    @Override
    public ButtonViewHolder createViewHolder(View itemView) {
        return new ButtonViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item_horizontal";
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        String type = data.get(position);
        Drawable drawable = null;
        switch (type) {
            case "LOGIN_VISITOR":    // 游客登录
                // A visitor option that is the only type gets the enter-game label; next to other
                // types it gets the quick-game label.
                if (data.size() == 1) {
                    holder.button.setText(ResourceUtil.getString("aw_click_enter_game"));
                } else {
                    holder.button.setText(ResourceUtil.getString("aw_fast_game"));
                }
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_visitor"));
                break;

            case "LOGIN_USER":       // 用户登录
                holder.button.setText(ResourceUtil.getString("aw_account_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_account"));
                break;

            case "LOGIN_PHONE":      // 手机号码登录
                holder.button.setText(ResourceUtil.getString("aw_phone_number_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_phone"));
                break;

            case "LOGIN_WEIXIN":     // 微信登录
                holder.button.setText(ResourceUtil.getString("aw_wx_login"));
                drawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_weixin"));
                break;

            default:
                break;
        }

        // setCompoundDrawables draws with the bounds set here, so they must be set first; an
        // unknown type skips this block and leaves whatever icon the button already had.
        if (drawable != null) {
            int size = DensityUtil.dp2px(43f);
            drawable.setBounds(0, 0, size, size);
            holder.button.setCompoundDrawables(null,drawable, null, null);
        }
        holder.button.setOnClickListener(v -> onItemClick(position, type, holder, v));

        // 按子项数量平均分配按钮宽度
        holder.button.post(() -> adjustItemWidth(holder));
    }

    private void onItemClick(int position, String type, ButtonViewHolder holder, View v) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, type, ACTION_CLICK, holder);
        }
    }

    // 测量均分宽度
    private void adjustItemWidth(ButtonViewHolder holder) {
        // This runs from a post on the button, after the parent has been laid out, and the first
        // call to run measures the width that all later buttons share.
        if (containerWidth == 0) {
            ViewGroup parent = (ViewGroup) holder.button.getParent();
            // For example, a parent 900 px wide with 30 px padding on each side gives 840; with 3
            // types each button gets 840 / 3 = 280 px, and integer division drops any remainder,
            // so 842 / 4 gives 210.
            containerWidth = parent.getWidth() - parent.getPaddingStart()
                    - parent.getPaddingEnd();
        }

        // 计算每个按钮的宽度
        int buttonWidth = containerWidth / data.size();
        // 设置按钮宽度
        holder.button.setWidth(buttonWidth);
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public final Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "bt_login_type"));
        }
    }

}
