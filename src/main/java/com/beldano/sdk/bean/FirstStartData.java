/*
 * First-start report record: post_time is in whole seconds, and app_id and app_ver are copied when
 * the object is built, while channel_id stays null until set.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;

public class FirstStartData {
    public String event_name;
    public long post_time = System.currentTimeMillis() / 1000;
    public String event_properties;
    public String app_id = Constants.APP_ID;
    public String app_ver = Kits.Package.getVersionName()+"&"+ Constants.SDKVersionName.VERSION_NAME; //  游戏版本号
    public String channel_id; //   渠道id
}
