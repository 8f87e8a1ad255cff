/*
 * Shows a coupon picker list and reports the user's choice through CashCouponListener. show builds
 * the dialog, finds the "no use" checkbox and creates the adapter. setCoupons later fills the list
 * and marks the preselected coupon, so it returns early if show has not run. Choosing a row passes
 * that coupon, choosing "no use" passes null with a label, and closing passes the current
 * selection unchanged. The back key is swallowed, so those paths are the ways out.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.login.ui.CouponAdapter;
import app.base.AwDialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 代金券
 */
public class CashCouponDialog {
    //示例布局 aw_dialog_use_crash.xml

    public AwDialog dialog;

    //选中项
    public CouponBean.DataBean selectedCoupon;

    /**
     * Created in initCouponList; selectNoUseCoupon and setCoupons read it, so show must come
     * first.
     */
    public CouponAdapter couponAdapter;

    public CheckBox noUseCheckBox;


    public CashCouponListener listener;

    public void show(Activity activity) {
        dismiss();
        String layout = "aw_dialog_use_crash";
        // The dialog is wider in landscape: 400 versus 340.
        int width = Constants.IS_LANDSCAPE ? 400 : 340;
        dialog = new AwDialog.AwDialogBuilder(activity, layout, getClass().getName())
                .setWidth(width)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setClickListener(ResourceUtil.getId(activity, "rl_no_use_crash"), this::onNoUseRowClick)
                .setClickListener(ResourceUtil.getId(activity, "no_use_crash"), this::onNoUseCheckClick)
                .build();
        dialog.show();

        noUseCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "no_use_crash"));
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//拦截返回键
        initCouponList(activity);


    }

    private void onCloseClick(View v) {
        if (null != listener) {
            // Closing re-sends the current selection with empty text, so the caller keeps its
            // prior state.
            listener.onSelect(selectedCoupon, null, "");
        }
        dismiss();

    }

    private void onNoUseRowClick(View v) {
        selectNoUseCoupon();
    }

    private void onNoUseCheckClick(View v) {
        selectNoUseCoupon();
    }

    /**
     * Without a listener this only closes the dialog, leaving flags, selection and checkbox as
     * they were.
     */
    public final void selectNoUseCoupon() {
        if (null != listener) {
            //保留选中不使用代金券
            if (null != couponAdapter.getDataSource()) {
                for (CouponBean.DataBean coupon : couponAdapter.getDataSource()) {
                    // Clearing every isSelect flag means the same beans show nothing selected if
                    // the list is shown again.
                    coupon.isSelect = 0;
                }
                couponAdapter.notifyDataSetChanged();
            }
            selectedCoupon = null;
            noUseCheckBox.setSelected(true);
            listener.onSelect(null, null, "不使用代金券 >");
        }
        dismiss();
    }

    public final void initCouponList(Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        couponAdapter = new CouponAdapter(activity);
        // A row tap acts only when a listener is set; otherwise the dialog stays open.
        couponAdapter.setRecItemClick(new RecyclerItemCallback<CouponBean.DataBean, CouponAdapter.CouponViewHolder>() {
            @Override
            public void onItemClick(int position, CouponBean.DataBean coupon, int type, CouponAdapter.CouponViewHolder viewHolder) {
                super.onItemClick(position, coupon, type, viewHolder);

                if (null != listener) {
                    selectedCoupon = coupon;
                    listener.onSelect(coupon, null, "");
                    noUseCheckBox.setSelected(false);
                    dismiss();
                }
            }
        });
        recyclerView.setAdapter(couponAdapter);
    }

    public final void dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }


    public void setCoupons(CouponBean couponBean) {
        // Also returns early when the adapter is still null because show has not been called.
        if (couponAdapter == null || null == couponBean || null == couponBean.data) return;
        // Data has arrived, so the shared progress dialog is closed before the list is filled.
        ProgressDialogUtil.getInstance().close();
        couponAdapter.setData(couponBean.data);

        // A one-slot array lets the lambda below set a flag, since a captured local cannot be
        // reassigned.
        final boolean[] hasSelect = {false};
        //找出选中项
        couponBean.data.forEach(item -> {
            if (item.isSelect == 1) {
                selectedCoupon = item;
                hasSelect[0] = true;
            }

        });
        // The "no use" box is checked only when no item came preselected.
        noUseCheckBox.setSelected(!hasSelect[0]);
    }

    public void setListener(CashCouponListener listener) {
        this.listener = listener;
    }

    public interface CashCouponListener {
        /**
         * @param select     选中项
         * @param allCoupons 全部优惠卷
         */
        void onSelect(CouponBean.DataBean select, CouponBean allCoupons, String text);

    }

}
