/*
 * Binds coupons to rows that show an amount, a threshold label, an expiry line, a platform or
 * restricted tag and a check box. Tapping the check box or the row container first makes that
 * coupon the only selected one through selectItem, then reports it to the inherited listener with
 * action 0. Each row's check box state comes from the coupon's isSelect flag when the row is
 * bound.
 */
package app.login.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import adapter.BaseRecyclerAdapter;

public class CouponAdapter extends BaseRecyclerAdapter<CouponBean.DataBean, CouponAdapter.CouponViewHolder> {


    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<CouponBean.DataBean> data) {
        super.addData(data);
    }

    @Override
    public CouponViewHolder createViewHolder(View itemView) {
        return new CouponViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_cash_coupon_item";
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final CouponBean.DataBean dataBean = data.get(position);

        // An expiry that Kits.Empty.check treats as empty clears the text, so a reused row does
        // not keep an earlier date.
        if (!Kits.Empty.check(dataBean.expire)) {
            holder.timeText.setText("有效期至" + dataBean.expire);
        } else {
            holder.timeText.setText("");
        }

        // Amount and name are shown only when both full and reduce are present, and cleared
        // otherwise. amountText shows just the reduce value.
        if (!Kits.Empty.check(dataBean.full) && !Kits.Empty.check(dataBean.reduce)) {
            // For example, full "100" and reduce "10" give "满100-10代金券".
            String content = String.format("满%1$s-%2$s代金券", dataBean.full, dataBean.reduce);
            holder.amountText.setText(dataBean.reduce);
            holder.nameText.setText(content);
        } else {
            holder.amountText.setText("");
            holder.nameText.setText("");
        }

        // Only a type equal to PLATFORM gets the platform tag; any other value, including null, is
        // shown as a restricted coupon.
        if ("PLATFORM".equals(dataBean.type) && !Kits.Empty.check(dataBean.type)) {
            holder.typeText.setText("平台券");
        } else {
            holder.typeText.setText("限定券");
        }

        // isSelect is 1 for the one coupon chosen by selectItem and 0 for the rest.
        holder.checkBox.setSelected(dataBean.isSelect == 1);

        // 点击checkbox
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are updated before the listener runs, so the listener already sees the new
                // selection in data.
                selectItem(position);
                recItemClick.onItemClick(position, dataBean, 0, holder);
            }
        });

        // 点击container
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
                recItemClick.onItemClick(position, dataBean, 0, holder);
            }
        });

    }

    // 选中当前子项，之外的子项都不选
    public final void selectItem(int position) {
        // Walks every item, setting isSelect to 1 at position and 0 elsewhere; for example,
        // position 2 in a list of 4 gives 0, 0, 1, 0. A position outside the list clears all
        // flags. Only data changes here, and rows show the new state when they are bound again.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {
                    data.get(i).isSelect = 1;
                } else {
                    data.get(i).isSelect = 0;
                }
            }
        }
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public final TextView amountText;
        public final TextView nameText;
        public final TextView timeText;
        public final TextView typeText;
        public final CheckBox checkBox;
        public final RelativeLayout container;

        public CouponViewHolder(View itemView) {
            super(itemView);
            // Ids are resolved by name, so the coupon item layout must define all six views looked
            // up here.
            amountText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_num"));
            nameText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_name"));
            timeText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_time"));
            typeText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_type"));
            checkBox = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rb_check"));
            container = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_coupon"));
        }
    }
}
