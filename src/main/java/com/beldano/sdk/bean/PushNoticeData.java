/*
 * Serializable record of one pushed notice: its id, a closed flag, the text and a link to open.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Socket 推送的公告（cmd 300）
 */
public class PushNoticeData implements Serializable {
    public int notice_id;
    public int is_close; //1 已关闭
    public String content;
    public String jump_url;
}
