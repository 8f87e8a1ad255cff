/*
 * Shows a modal loading indicator: a spinning ProgressDrawable tinted white, plus an optional
 * message and title text. The setters only store values in fields, and onCreate reads them once
 * when the dialog first builds its views. They therefore take effect only when called before the
 * dialog is first shown. cancel notifies the optional DismissListener after the base class has
 * cancelled.
 */
package com.beldano.sdk.ui.view.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 透明加载进度条
 */
public class TranslucentLoadingDialog extends Dialog {

    private ImageView mProgressBar;
    private ProgressDialogUtil.DismissListener mDismissListener;
    private String mMessage;
    private String mNewText;
    private ProgressDrawable mProgressDrawable;
    /**
     * Integer.MIN_VALUE means no color was set; any other int, including 0, is applied to the
     * message text in onCreate.
     */
    private int color = Integer.MIN_VALUE;
    private boolean newTextGone;

    public TranslucentLoadingDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public TranslucentLoadingDialog(@NonNull Context context) {
        this(context, ResourceUtil.getStyleId(context, "aw_DialogAppTheme"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, views, style and color are all looked up by name through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(getContext(), "aw_loadingdialog_layout"));
        TextView mTipsTextView = findViewById(ResourceUtil.getId(getContext(), "loadingdialog_msg"));
        TextView tvNewText = findViewById(ResourceUtil.getId(getContext(), "aw_tv_loading"));
        //初始化加载控件
        mProgressBar = findViewById(ResourceUtil.getId(getContext(), "aw_common_empty_progressbar_iv"));
        mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(ContextCompat.getColor(getContext(), ResourceUtil.getColorId(getContext(), "aw_color_white")));
        mProgressBar.setImageDrawable(mProgressDrawable);
        if (mProgressDrawable != null) {
            mProgressDrawable.start();
        } else {
            Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                mProgressBar.animate().rotation(36000).setDuration(100000);
            }
        }
        // 是否显示标题文本
        if (newTextGone) {
            tvNewText.setVisibility(View.GONE);
        }
        // A null or empty message hides the message line entirely.
        if (TextUtils.isEmpty(mMessage)) {
            mTipsTextView.setVisibility(View.GONE);
        } else {
            mTipsTextView.setVisibility(View.VISIBLE);
            mTipsTextView.setText(mMessage);
        }
        if (!TextUtils.isEmpty(mNewText)) {
            tvNewText.setText(mNewText);
        }
        if (color != Integer.MIN_VALUE) {
            mTipsTextView.setTextColor(color);
        }
    }

    @Override
    public void cancel() {
        // Dialog routes a back press through cancel when it is cancelable, so the listener fires
        // there too; a plain dismiss() does not reach this method.
        super.cancel();
        if (mDismissListener != null) {
            mDismissListener.dismiss();
        }
    }

    public void setText(String msg) {
        mMessage = msg;
    }

    public void setNewText(String msg) {
        mNewText = msg;
    }

    /**
     * 设置是否隐藏标题文本
     */
    public void setNewTextGone(boolean newTextGone) {
        this.newTextGone = newTextGone;
    }

    public void setText(int msg) {
        // msg is a string resource id, resolved with the dialog's context; an unknown id throws
        // Resources.NotFoundException.
        setText(getContext().getResources().getString(msg));
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public void setDismissListener(@NonNull ProgressDialogUtil.DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    /**
     * Call only after onCreate, since both mProgressDrawable and mProgressBar are assigned there.
     */
    public void stop() {
        if (mProgressDrawable != null) {
            mProgressDrawable.stop();
        } else {
            Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            } else {
                mProgressBar.animate().rotation(0).setDuration(300);
            }
        }
    }

}
