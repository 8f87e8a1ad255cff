/*
 * Plain serializable record of one role event; reportType names the event and both timestamps
 * count seconds.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 游戏角色事件上报（entersvr/levelup）
 */
public class GameReportData implements Serializable {
    public String reportType;
    public long time; //上报时间（秒）
    public long regTime; //角色创建时间（秒）
    public int level;
    public String nickName;
    public String serverId;
    public String roleId;
    public String ext;
}
