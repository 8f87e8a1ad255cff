/*
 * Runs a static 5-second countdown for a splash ad dialog. Callers set tvSkip and mDialog, then
 * call send. Each tick updates the skip text. When the count reaches zero, the handler dismisses
 * the dialog, clears both references and stops posting ticks.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.base.AwDialog;

public class SplashTimingUtil
{
    /**
     * Static, so only one countdown exists at a time across the process.
     */
    private static int secondsLeft;
    private static final int DEFAULT_DURATION = 5;
    public static volatile TextView tvSkip;
    public static volatile AwDialog mDialog;


    public static void send()
    {
        // Drops any queued tick so a repeated send restarts the count instead of running two
        // chains that decrement twice per second.
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        secondsLeft = DEFAULT_DURATION;
        handler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that first initialises this class.
     */
    private static final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // The first tick runs at once, so the text shows 4, 3, 2, 1, 0 at 0, 1, 2, 3 and 4
                // seconds, and the dialog closes about four seconds after send.
                secondsLeft--;
                if (tvSkip != null)
                {
                    tvSkip.setText(ResourceUtil.getString("aw_jump_ad") + secondsLeft);
                }
                if (secondsLeft == 0)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (tvSkip != null)
                    {
                        tvSkip = null;
                    }
                    // No further message is queued here, so the chain ends until the next send.
                    return true;
                }
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);

            }
            return true;
        }
    });
}
