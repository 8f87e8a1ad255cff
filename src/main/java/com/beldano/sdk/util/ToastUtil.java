/*
 * Shows short or long toasts from any thread using the Application context. Empty messages are
 * dropped before posting. Nothing is shown if the Application is null or destroyed when the post
 * runs.
 */
package com.beldano.sdk.util;

import android.app.Application;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;

public class ToastUtil
{
    public static void toast(String msg)
    {
        toast(msg, Toast.LENGTH_SHORT);
    }


    public static void toastLong(String msg)
    {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void toast(final String msg, final int duration)
    {
        if (Kits.Empty.check(msg))
        {
            return;
        }
        MainLooper.getInstance().post(() -> {
            Application application = AwSDK.mApplication;
            if (ContextUtil.isDestroy(application))
            {
                return;
            }
            // The toast is created with null text and then given the message through setText.
            Toast toast = Toast.makeText(application, null, duration);
            toast.setText(msg);
            toast.show();
        });
    }

}
