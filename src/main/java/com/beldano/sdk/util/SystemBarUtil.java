/*
 * Puts Activity and dialog windows into sticky immersive fullscreen with the navigation bar
 * hidden. Both overloads post to the main looper and recheck their target inside the post, because
 * it may be gone by then. hideAllBottomUIMenu applies this to the Activity and to every dialog
 * listed by CoinState.getAllDialogs.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import java.util.concurrent.CopyOnWriteArrayList;

import app.coin.CoinState;

import app.base.AwDialog;

public class SystemBarUtil
{

    public static void hideBottomUIMenu(final Activity context)
    {
        MainLooper.getInstance().post(() -> {
            if (ContextUtil.isDestroy(context))
            {
                return;
            }
            Window window = context.getWindow();
            if (window == null)
            {
                return;
            }
            View decorView = window.getDecorView();
            // IMMERSIVE_STICKY lets the bars reappear briefly on an edge swipe and hide again
            // without clearing these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        });
    }

    public static void hideAllBottomUIMenu(Activity context)
    {
        hideBottomUIMenu(context);
        // Iterating a CopyOnWriteArrayList walks a snapshot, so dialogs added or removed during
        // the loop cause no ConcurrentModificationException.
        CopyOnWriteArrayList<AwDialog> baseDialogList = CoinState.getAllDialogs();
        for (AwDialog baseDialog : baseDialogList)
        {
            // Resolves to the Dialog overload below, which queues a separate post per dialog.
            hideBottomUIMenu(baseDialog);
        }
    }


    public static void hideBottomUIMenu(Dialog dialog)
    {
        MainLooper.getInstance().post(() -> {
            if (dialog == null)
            {
                return;
            }
            Window window = dialog.getWindow();
            if (window == null)
            {
                return;
            }

            View decorView = window.getDecorView();
            // Unlike the Activity version, this adds LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION, so
            // the dialog's content is laid out as if the bars were hidden and does not shift when
            // they show.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        });
    }
}
