/*
 * Requests phone-state and storage permissions at most until the first denial, then runs one
 * startup sequence whether or not they were granted. initPermission first checks a persisted
 * rejection flag. If it is set, the request is skipped and startSplash runs with granted false.
 * Otherwise the permission library's callback calls startSplash, and a denial also saves the flag.
 * startSplash dismisses the caller's popup, starts login and channel reporting, records a startup
 * event and shows the splash ad dialog.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.widget.PopupWindow;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;
import com.koms.fert.co.mpd.Km;

import java.util.List;

import app.dialog.SplashAdDialog;

import app.sdk.RewardAdManager;
import app.sdk.DeviceIdHelper;
import app.sdk.OneKeyLoginHelper;

import app.socket.SocketReporter;

import sdk.channel.ChannelReporter;

public class PermissionsUtil
{
    public static boolean hasPermission;
    public static final String[] PERMISSIONS_ALL = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void initPermission(final Activity activity, final PopupWindow popupWindow)
    {
        // Set by noPermission below; once saved, this method never shows the system prompt again
        // and goes straight to the ungranted startup path.
        if (MMKVUtils.isRejectPermission())
        {
            startSplash(false, popupWindow);
            return;
        }
        XXPermissions.with(activity)
                .permission(PERMISSIONS_ALL)
                .request(new OnPermission()
                {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll)
                    {
                        // isAll is ignored, so a partial grant of only one of the two permissions
                        // still takes the granted path with device-ID collection and ad setup.
                        startSplash(true, popupWindow);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never)
                    {
                        // The never flag is ignored, so any denial, even one the user could
                        // reverse, is persisted and makes the next initPermission call take the
                        // early return.
                        startSplash(false, popupWindow);
                        MMKVUtils.setRejectPermission();
                    }
                });

    }

    /**
     * Runs on every path, so hasPermission always ends true here; granted only controls the
     * device-ID and ad preload steps.
     */
    private static void startSplash(boolean granted, PopupWindow popupWindow)
    {
        hasPermission = true;
        AwSDKNotifier.notifyAwPrivacy(true);
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        OneKeyLoginHelper.init();
        ChannelReporter.initToutiao();
        //上报手机授权情况
        ChannelReporter.reportPhonePermissionResult();
        if (granted)
        {
            DeviceIdHelper.collectImei();
            RewardAdManager.init();
        }

        //上报激活事件
        MainLooper.getInstance().postDelayed(ChannelReporter::reportAppStart, 1000);
        //上报开始时间
        startEvents();
        SocketReporter.reportActive();
        Km.getInstance().load(AwSDK.mApplication, "615");
        SplashAdDialog.showSplash();
    }

    /**
     * Builds an event carrying only the name "sys.startup" and hands it to MMKVUtils for storage;
     * no other fields are filled in here.
     */
    private static void startEvents()
    {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "sys.startup";
        MMKVUtils.saveEventData(eventsBean);
    }
}
