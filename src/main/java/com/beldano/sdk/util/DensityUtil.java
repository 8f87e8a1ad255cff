package com.beldano.sdk.util;

import android.content.Context;
import android.content.res.Resources;

/*公式：屏幕密度=(√（宽² + 高²)) / 屏幕尺寸
  英寸=(√（宽² + 高²)) / 屏幕密度*/
public class DensityUtil {
    /**
     * Read once at class load, while dp2px and px2dp read the density on every call. Both use
     * system resources, not the app's configuration.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    //dp转换为px
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 30dp at density
        // 2.75 gives 82.5 + 0.5, which becomes 83.
        return (int) (dpValue * scale + 0.5f);
    }

    //px转换为dp
    public static float px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
     */
    public static int px2dip(int pxValue) {
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * 根据手机的字体缩放从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // Uses the context's scaledDensity, so the result follows the user's font size setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
