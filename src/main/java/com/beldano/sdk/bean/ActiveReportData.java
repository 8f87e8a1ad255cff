/*
 * Device and app snapshot for an activation report. Every field is filled by its initializer when
 * the object is built, reading Constants and DeviceUtil at that moment. The exception is
 * device_id, which stays null until assigned.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;

import sdk.channel.ChannelReporter;

public class ActiveReportData implements Serializable {
    public String channel_id = ChannelReporter.channelId;
    public String app_id = Constants.APP_ID;
    /**
     * Host app version, an ampersand, then the SDK version; e.g. host version 1.2 gives
     * "1.2&3.0.6".
     */
    public String app_ver = Kits.Package.getVersionName()+"&"+ Constants.SDKVersionName.VERSION_NAME;
    public String network_type = DeviceUtil.GetNetworkType();
    public String sim = DeviceUtil.getIccId();
    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String os = "android";
    public String os_ver = Build.VERSION.RELEASE;
    /**
     * screen holds the same fixed text as os, and carrier starts empty and is not set in this
     * class.
     */
    public String screen = "android";

    public String carrier = "";

    public String imei =Constants.IMEI;
    public String imei2 =Constants.IMEI2;
    public String oaid =Constants.OAID;

    public String ipv4 =Constants.IPV4;
    public String ipv6 =Constants.IPV6;
    public String device_id;

    public String android_id = DeviceUtil.getAndroidId();
    public String mac = DeviceUtil.getMac();
}
