/*
 * Response with a list of ranking banners, each holding an image URL, a jump URL and the
 * client-side isShow flag.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.base.BaseHttpResult;

/**
 * 排行榜横幅
 */
public class RankingBean extends BaseHttpResult {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String img_normal;
        public String jump_url;
        public boolean isShow; //本地：是否已展示
    }
}
