/*
 * Only passes the three standard constructors on to NestedScrollView, so the subclass can be built
 * in code or inflated from layout XML.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 账号列表外层的滚动容器（布局中使用）
 */
public class MyNestedScrollView extends NestedScrollView {
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
