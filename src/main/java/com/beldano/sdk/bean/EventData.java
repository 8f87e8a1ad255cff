/*
 * Batch wrapper for event reports: the outer object carries app and device context captured at
 * construction, and events holds the EventsBean entries. events is null until a list is assigned.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventData implements Serializable {

    public String app_id = Constants.APP_ID;
    public String unique_id = "";
    public String channel_id = "0";
    public String network_type = DeviceUtil.GetNetworkType();
    public String app_ver = Kits.Package.getVersionName()+"&"+ Constants.SDKVersionName.VERSION_NAME;
    public String timezone = TimeZone.getDefault().getID();
    public String device_id;

    public List<EventsBean> events;

    public static class EventsBean implements Serializable {
        public String event = "";
        /**
         * Seconds, not milliseconds: integer division drops the remainder, so 12,345 ms becomes
         * 12.
         */
        public long timestamp = System.currentTimeMillis() / 1000;
        public Map<String, Object> properties = new HashMap<>();
    }
}
