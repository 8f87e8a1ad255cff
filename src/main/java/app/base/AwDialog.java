/*
 * A Dialog whose show and dismiss keep CoinState's registry of open SDK dialogs in step. Because
 * the constructor is private, it is built only through the nested AwDialogBuilder. The builder
 * collects size, gravity, animation, cancelability and per-view-id listeners. build then creates
 * the dialog, inflates the named layout unless a content view was given, wires each listener to
 * its matching child view, and applies the window settings. The tag passed in stays on the dialog,
 * so CoinState.closeByTag can find and dismiss it later.
 */
package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import app.coin.CoinState;

/**
 * SDK 弹窗：布局按名字加载，显示时登记到 CoinState，关闭时移除。
 */
public class AwDialog extends Dialog {
    public volatile boolean pending; // 待显示

    private final String tag; // 一般为调用类的类名
    private String layoutName; // 按名字加载时的布局名

    private AwDialog(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getLayoutName() {
        return layoutName;
    }

    @Override
    public void show() {
        super.show();
        // If super.show throws, the dialog is never registered; CoinState.add ignores a dialog
        // already listed, so showing twice still leaves one entry.
        CoinState.add(this);
    }

    // 调用方会自己设置 OnDismissListener，所以在这里移除登记
    @Override
    public void dismiss() {
        // Every dismiss goes through here, including those from CoinState.closeAll and closeByTag.
        // Those loops iterate a copy-on-write snapshot, so this removal does not disturb them.
        CoinState.remove(this);
        super.dismiss();
    }

    public static class AwDialogBuilder {
        private final Activity activity;
        private final String layoutName;
        private final View contentView;
        private final String tag;
        /**
         * Width and height hold either pixels or the negative LayoutParams constants, and are
         * passed straight to Window.setLayout.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.CENTER;
        /**
         * Zero means no custom window animation, and build then skips setWindowAnimations.
         */
        private int animStyle;
        private boolean cancelable = true;
        /**
         * Keyed by view id; putting the same id again replaces the earlier listener, so each view
         * gets at most one listener of each kind.
         */
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        private final SparseArray<CompoundButton.OnCheckedChangeListener> checkedListeners = new SparseArray<>();
        private final SparseArray<TextWatcher> textWatchers = new SparseArray<>();

        public AwDialogBuilder(Activity activity, String layoutName, String tag) {
            this.activity = activity;
            this.layoutName = layoutName;
            // build uses contentView when it is non-null and otherwise inflates layoutName.
            this.contentView = null;
            this.tag = tag;
        }

        public AwDialogBuilder(Activity activity, View contentView, String tag) {
            this.activity = activity;
            this.layoutName = null;
            this.contentView = contentView;
            this.tag = tag;
        }

        // dp；小于等于 0 时按 MATCH_PARENT / WRAP_CONTENT 原样使用
        private static int dp(int dp) {
            // For example, 320 goes through DensityUtil.dp2px, while MATCH_PARENT (-1),
            // WRAP_CONTENT (-2) and 0 are kept as they are, because none is above 0.
            return dp > 0 ? DensityUtil.dp2px(dp) : dp;
        }

        public AwDialogBuilder setWidth(int dp) {
            this.width = dp(dp);
            return this;
        }

        /**
         * setWidthDp and widthDp are aliases of setWidth and take dp, unlike width(int), which
         * takes pixels.
         */
        public AwDialogBuilder setWidthDp(int dp) {
            return setWidth(dp);
        }

        public AwDialogBuilder widthDp(int dp) {
            return setWidth(dp);
        }

        public AwDialogBuilder setHeight(int dp) {
            this.height = dp(dp);
            return this;
        }

        // px
        public AwDialogBuilder width(int px) {
            // Stored without conversion, so 320 here means 320 px, not 320 dp.
            this.width = px;
            return this;
        }

        public AwDialogBuilder height(int px) {
            this.height = px;
            return this;
        }

        public AwDialogBuilder addViewOnClick(int id, View.OnClickListener listener) {
            clickListeners.put(id, listener);
            return this;
        }

        /**
         * These four methods are aliases that all store into the same clickListeners map as
         * addViewOnClick.
         */
        public AwDialogBuilder setOnClickListener(int id, View.OnClickListener listener) {
            return addViewOnClick(id, listener);
        }

        public AwDialogBuilder setOnClick(int id, View.OnClickListener listener) {
            return addViewOnClick(id, listener);
        }

        public AwDialogBuilder addClickListener(int id, View.OnClickListener listener) {
            return addViewOnClick(id, listener);
        }

        public AwDialogBuilder setClickListener(int id, View.OnClickListener listener) {
            return addViewOnClick(id, listener);
        }

        public AwDialogBuilder addCheckedListener(int id, CompoundButton.OnCheckedChangeListener listener) {
            checkedListeners.put(id, listener);
            return this;
        }

        public AwDialogBuilder setOnCheckedChangeListener(int id, CompoundButton.OnCheckedChangeListener listener) {
            return addCheckedListener(id, listener);
        }

        public AwDialogBuilder addTextChangedListener(int id, TextWatcher watcher) {
            // Kept one per id like the other listeners, but build attaches it with
            // addTextChangedListener, which adds to any watchers the view already has.
            textWatchers.put(id, watcher);
            return this;
        }

        public AwDialogBuilder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public AwDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public AwDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AwDialog build() {
            AwDialog dialog = new AwDialog(activity, tag);
            dialog.layoutName = layoutName;
            // Must come before setContentView, because Android rejects requestWindowFeature once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with a null parent, so the root's layout params are not applied; the window
            // size comes from setLayout instead.
            View view = contentView != null ? contentView
                    : LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
            // id 为 0 或布局中没有该控件时跳过
            for (int i = 0; i < clickListeners.size(); i++) {
                View v = clickListeners.keyAt(i) == 0 ? null : view.findViewById(clickListeners.keyAt(i));
                if (v != null) v.setOnClickListener(clickListeners.valueAt(i));
            }
            // Only CompoundButton children get checked listeners and only TextView children get
            // text watchers; an id that points at another view type is skipped.
            for (int i = 0; i < checkedListeners.size(); i++) {
                View v = checkedListeners.keyAt(i) == 0 ? null : view.findViewById(checkedListeners.keyAt(i));
                if (v instanceof CompoundButton) ((CompoundButton) v).setOnCheckedChangeListener(checkedListeners.valueAt(i));
            }
            for (int i = 0; i < textWatchers.size(); i++) {
                View v = textWatchers.keyAt(i) == 0 ? null : view.findViewById(textWatchers.keyAt(i));
                if (v instanceof TextView) ((TextView) v).addTextChangedListener(textWatchers.valueAt(i));
            }
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // Touches outside never cancel the dialog, whatever setCancelable chose, so cancelable
            // only governs the back key.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background lets the layout's own shape show instead of the default
                // dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Applied after setContentView; with WRAP_CONTENT on both axes the window takes
                // the size of the inflated view.
                window.setLayout(width, height);
                window.setGravity(gravity);
                if (animStyle != 0) window.setWindowAnimations(animStyle);
            }
            return dialog;
        }
    }
}
