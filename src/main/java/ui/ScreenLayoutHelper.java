/*
 * Reports the height a window's top content must clear. It takes the larger of the system top
 * inset and, from Android P on, the display cutout's safe top inset, and it reports again each
 * time the insets are applied.
 */
package ui;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

/**
 * 监听 Activity 窗口顶部状态栏/刘海的高度
 */
public class ScreenLayoutHelper {

    public interface OnStatusBarHeightListener {
        void onStatusBarHeight(int statusBarHeight);
    }

    /**
     * 每次窗口 insets 变化（如系统栏重新出现）时回调顶部高度
     */
    public static void init(Activity activity, OnStatusBarHeightListener listener) {
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            int height = insets.getSystemWindowInsetTop();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) height = Math.max(height, cutout.getSafeInsetTop());
            }
            listener.onStatusBarHeight(height);
            // The listener is notified first, and the insets are then passed to the view's default
            // handling so normal layout still happens.
            return view.onApplyWindowInsets(insets);
        });
    }
}
