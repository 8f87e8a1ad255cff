/*
 * Builds a small docking bar from the aw_view_docking layout and places it by absolute coordinates
 * near the top-right of the screen. The bar is never attached to this FrameLayout; it goes into
 * the shared AwSDK.parentLayout. The constructor measures the screen width first, because initView
 * needs it for the x offset, and then inflates the bar. show adds the bar to parentLayout, and
 * hide removes it; hide is also reached through the close icon.
 */
package com.beldano.sdk.ui.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Overlay that places a docking view near the top-right corner of AwSDK.parentLayout. It is shown
 * with show() and removed with hide().
 */
public class DockingView extends FrameLayout {
    private View dockingView;//停靠展示界面
    public int mScreenWidth;//手机屏幕宽
    private final int widthPx = DensityUtil.dip2px(125);
    private final int heightPx = DensityUtil.dip2px(30);

    public DockingView(@NonNull Activity context) {
        super(context);
        computeScreenSize(context);
        initView(context);
    }

    /**
     * The measured size includes the navigation bar: in landscape its height is added to x, in
     * portrait to y, and only x is kept. If the application is already destroyed, the method
     * returns early and mScreenWidth stays 0.
     */
    public void computeScreenSize(@NonNull Activity context) {
        Application mApplication;
        if (AwSDK.mApplication != null) {
            mApplication = AwSDK.mApplication;
        } else {
            mApplication = context.getApplication();
        }
        if (ContextUtil.isDestroy(mApplication)) {
            return;
        }
        WindowManager wm = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        //获得屏幕大小信息
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(context);
        if (Constants.IS_LANDSCAPE) {
            point.x += navigationBarHeight;
        } else {
            point.y += navigationBarHeight;
        }
        mScreenWidth = point.x;
    }

    public void initView(Activity context) {
        dockingView = View.inflate(context, ResourceUtil.getLayoutId(context, "aw_view_docking"), null);
        int marginTop = DensityUtil.dp2px(30);
        // Worked example at density 2 on a 1080 px wide screen: widthPx is 250 and the 30 dp
        // margin is 60, so x = 1080 - 250 - 60 = 770. That leaves 60 px to the right edge, the
        // same as the gap at the top.
        dockingView.setX(mScreenWidth - widthPx - marginTop);
        dockingView.setY(marginTop);
        ImageView ivClose = dockingView.findViewById(ResourceUtil.getId(context, "iv_close"));
        ivClose.setOnClickListener(view -> hide());
    }

    //展示view
    public void show() {
        // show() and hide() must alternate. ViewGroup throws when a view that already has a parent
        // is added again.
        if (AwSDK.parentLayout != null) {
            if (dockingView != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthPx, heightPx);
                AwSDK.parentLayout.addView(dockingView, params);
                dockingView.setVisibility(View.VISIBLE);
            }
        }
    }


    //隐藏view
    public void hide() {
        if (AwSDK.parentLayout != null) {
            if (dockingView != null) {
                dockingView.setVisibility(View.GONE);
                AwSDK.parentLayout.removeView(dockingView);
            }
        }
    }


}
