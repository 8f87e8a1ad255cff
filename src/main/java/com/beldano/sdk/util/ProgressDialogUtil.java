/*
 * Keeps one shared loading dialog behind a singleton, with show overloads that pick a default or
 * translucent style and back-key and outside-touch cancel behaviour. Every overload ends in the
 * six-argument show. That method ignores destroyed or non-Activity contexts and rebuilds the
 * dialog if its Activity is gone. It then sets the cancel flags, the message and an extra tip.
 * close dismisses and drops the dialog. setDismissListener only reaches a dialog that already
 * exists, so it must follow show.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.beldano.sdk.ui.view.progress.TranslucentLoadingDialog;

/**
 * 进度框 相同页面 通用
 */
public class ProgressDialogUtil
{

    private ProgressDialogUtil()
    {

    }

    /**
     * Eager singleton, so loadingDialog and translucentLoadingDialog are state shared by every
     * caller in the process.
     */
    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();

    public static ProgressDialogUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Points to the same object as translucentLoadingDialog once show has run; both are null after
     * close.
     */
    private Dialog loadingDialog;

    // 默认进度框
    private final String DEFAULT = "default";

    // 半透明进度框
    private final String TRANSLUCENT = "translucant";

    private TranslucentLoadingDialog translucentLoadingDialog;

    /**
     * Only this overload moves itself onto the main thread; every other overload touches the
     * dialog on the caller's thread.
     */
    public void show(Context context)
    {
        if (Kits.isOnMainThread())
        {

            show(context, true);
            return;
        }
        MainLooper.getInstance().post(() -> show(context, true));
    }

    //default
    public void show(Context context, boolean cancelable)
    {
        // One flag drives both back-key and outside-touch cancelling.
        show(context, null, cancelable, cancelable, DEFAULT, null);
    }

    //default
    public void show(Context context, String msg, String newTip)
    {
        // Back key cancels but outside touches do not; the tip is shown because the type is not
        // translucent.
        show(context, msg, true, false, DEFAULT, newTip);
    }

    //translucent
    public void show(Context context, boolean backCancelable, boolean outsideCancelable)
    {
        show(context, null, backCancelable, outsideCancelable, TRANSLUCENT, null);
    }

    //translucent
    public void show(Context context, String msg)
    {
        show(context, msg, true, true, TRANSLUCENT, null);
    }

    //translucent
    public void show(Context context, String msg, boolean backCancelable, boolean outsideCancelable)
    {
        show(context, msg, backCancelable, outsideCancelable, TRANSLUCENT, null);
    }

    public void show(Context context, boolean cancelable, String type)
    {
        show(context, null, cancelable, cancelable, type, null);
    }


    /**
     * A non-Activity context, such as an Application, returns without showing anything, since the
     * dialog is built on an Activity.
     */
    public void show(Context context, String msg, boolean backCancelable, boolean outsideCancelable, String type, String newTip)
    {
        if (ContextUtil.isDestroy(context))
        {
            return;
        }
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            if (type == null)
            {
                type = DEFAULT;
            }
            // The dialog is reused until close() or the end of the Activity it was built on, so type
            // picks the style only on first creation; later calls change cancel flags and text only.
            if (loadingDialog != null && ContextUtil.isDestroy(((ContextWrapper) loadingDialog.getContext()).getBaseContext()))
            {
                close();
            }
            if (loadingDialog == null)
            {
                if (type.equals(TRANSLUCENT))
                {
                    loadingDialog = new TranslucentLoadingDialog(activity);
                }
                else
                {
                    // Both branches build the same TranslucentLoadingDialog class; the default
                    // style differs only by a theme looked up by name through ResourceUtil.
                    loadingDialog = new TranslucentLoadingDialog(activity,
                            ResourceUtil.getStyleId(activity, "aw_dialog_custom_no_black_bg"));
                }
            }
            loadingDialog.setCancelable(backCancelable);
            loadingDialog.setCanceledOnTouchOutside(outsideCancelable);
            // This cast holds because both creation branches above build a
            // TranslucentLoadingDialog.
            translucentLoadingDialog = (TranslucentLoadingDialog) loadingDialog;
            if (type.equals(TRANSLUCENT))
            {
                // Only this call touches the new-text visibility, and nothing here sets it back,
                // so on a reused dialog it stays as left by an earlier translucent call.
                translucentLoadingDialog.setNewTextGone(true);
            }
            // A null or empty message, or one equal to the translucent type string, clears the
            // text, so a reused dialog never keeps the previous caller's message.
            if (!TextUtils.isEmpty(msg) && !msg.equals(TRANSLUCENT))
            {
                translucentLoadingDialog.setText(msg);
            }
            else
            {
                translucentLoadingDialog.setText("");
            }

            // The extra tip appears only for non-translucent types; otherwise it is cleared for
            // the same reuse reason.
            if (!TextUtils.isEmpty(newTip) && !type.equals(TRANSLUCENT))
            {
                translucentLoadingDialog.setNewText(newTip);
            }
            else
            {
                translucentLoadingDialog.setNewText("");
            }

            // A finishing Activity is skipped, and any exception from show is logged rather than
            // thrown to the caller.
            if (!activity.isFinishing())
            {
                try
                {
                    loadingDialog.show();
                }
                catch (Exception e)
                {
                    LogTool.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Dismisses only while the dialog's context is alive, but clears both fields either way, so
     * the next show always builds a fresh dialog.
     */
    public void close()
    {
        if (loadingDialog != null)
        {
            if (!ContextUtil.isDestroy(loadingDialog.getContext()))
            {
                try
                {
                    loadingDialog.dismiss();
                }
                catch (Exception e)
                {
                    LogTool.e("ProgressDialogUtil", e);
                }
            }
            loadingDialog = null;
            // Uses the second reference because loadingDialog was just nulled; both point to the
            // same object once show has created a dialog.
            translucentLoadingDialog.stop();
            translucentLoadingDialog = null;
        }
    }

    public interface DismissListener
    {
        void dismiss();
    }

    /**
     * Does nothing before a dialog exists. After close the listener is gone with the dialog, so it
     * must be set again after the next show.
     */
    public void setDismissListener(DismissListener dismissListener)
    {
        if (loadingDialog != null)
        {
            ((TranslucentLoadingDialog) loadingDialog).setDismissListener(dismissListener);
        }
    }

}
