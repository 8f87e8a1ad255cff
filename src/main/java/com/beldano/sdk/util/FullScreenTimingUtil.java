/*
 * Runs a 5-second countdown on a static Handler that updates the shared skip TextView once a
 * second and finishes the stored activity at 0. All state is static, so only one countdown exists
 * at a time.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 全屏广告时间倒计时工具类
 */
public class FullScreenTimingUtil {
    private static final int DEFAULT_DURATION = 5;
    public volatile static TextView tvSkip;
    public volatile static Activity mActivity;
    private static int secondsLeft;

    /**
     * Trace: send sets the count to 5 and posts a tick at once, which shows 4. Ticks then follow
     * one second apart and show 3, 2, 1 and 0. At 0 the activity is finished, about 4 s after
     * send, and no further tick is posted.
     */
    private final static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                secondsLeft--;
                if (tvSkip != null) {
                    tvSkip.setText(ResourceUtil.getString("aw_jump") + " " + secondsLeft);
                }
                if (secondsLeft == 0) {
                    if (!ContextUtil.isDestroy(mActivity)) {
                        mActivity.finish();
                    }
                    return true;
                }
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
            return true;
        }
    });

    /**
     * Calling send() again before the count ends drops the pending tick and starts the count anew.
     */
    public static void send(Activity activity) {
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        secondsLeft = DEFAULT_DURATION;
        mActivity = activity;
        handler.sendMessage(message);
    }

}
