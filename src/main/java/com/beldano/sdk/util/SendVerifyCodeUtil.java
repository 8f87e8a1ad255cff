/*
 * Runs a 60-second resend countdown on a verification-code view. send resets the counter and
 * queues the first tick. Each tick decrements the counter, disables the view and shows the seconds
 * left, then reposts itself every 1000 ms. At zero it re-enables the view with the send label.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class SendVerifyCodeUtil
{
    private int secondsLeft;
    private static final int DEFAULT_DURATION = 60;
    private final TextView tvSendVerify;


    /**
     * The Handler field is bound to the looper of the thread running this constructor, so build it
     * on the UI thread that owns the view.
     */
    public SendVerifyCodeUtil(TextView textView)
    {
        tvSendVerify = textView;
    }

    /**
     * The first tick is handled without delay, so the view shows 59 at once and 0 about 59 seconds
     * later.
     */
    public void send()
    {
        Message message = Message.obtain();
        message.what = 1;
        secondsLeft = DEFAULT_DURATION;
        handler.sendMessage(message);
    }

    private final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                secondsLeft--;
                tvSendVerify.setEnabled(false);
                // Text is the resend label followed by the count and a closing parenthesis, for
                // example the label plus "59)".
                tvSendVerify.setText(ResourceUtil.getString("aw_resend") + secondsLeft + ")");
                if (secondsLeft > 0)
                {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 1000);
                }
                else
                {
                    secondsLeft = DEFAULT_DURATION;
                    tvSendVerify.setEnabled(true);
                    tvSendVerify.setText(ResourceUtil.getString("aw_send"));
                }
            }
            return false;
        }
    });
}
