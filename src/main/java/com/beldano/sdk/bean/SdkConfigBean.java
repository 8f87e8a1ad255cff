/*
 * Global configuration response whose data object gathers the server switches and settings:
 * integer feature flags, allowed login and pay types as string lists, link and menu lists, support
 * contacts, domain URLs, and nested groups for phone binding, the floating ball, broadcast,
 * real-name rules, reporting and ads. Each nested class is a plain serializable holder, so the
 * whole DataBean can be cached locally in one piece.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.base.BaseHttpResult;

/**
 * SDK全局配置（App/v39/config），DataBean 缓存在本地
 */
public class SdkConfigBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_privacy_modal; //1 首次启动显示隐私协议弹窗
        public int is_role_report;
        public int is_client_ad_report;
        public int is_no_network;
        public int is_crash_log;
        /**
         * This is the global setting; CheckVersionBean carries its own update_type with each
         * version check.
         */
        public int update_type;
        public int is_socket_log;
        public int is_docking;
        public List<String> login_type1;
        public List<String> login_type2;
        public List<String> pay_type;
        public ClientOnekeyBean aliyun_client_onekey;
        public List<LinkBean> link;
        public List<LinkBean> h5_menu;
        public KefuBean kefu;
        public String kefu_menu;
        public String pc_charge_menu;
        public String brand;
        public String menu;
        public String name_auth_menu;
        public BindPhoneBean bind_phone;
        /**
         * Groups the on/off switches, all held as ints.
         */
        public SwitchBean switch_data;
        public PayNoBean pay_no;
        public FloatBallBean float_ball;
        public IconBean icon;
        public BroadcastBean broadcast;
        public ArderBean arder;
        /**
         * Real-name rules: this type is the nested AuthNameBean declared below, not the response
         * class of the same name in this package.
         */
        public AuthNameBean name_auth;
        public DomainBean domain;
        public ToutiaoBean toutiao;
        public ReportBean report;
        /**
         * Maps an ad slot name to its id; a key that is not present gives null.
         */
        public HashMap<String, String> channel_ad; //广告位 id
        public DcBean dc; //事件上报
        public AdvBean adv; //开屏广告

        public static class ClientOnekeyBean implements Serializable {
            public String android; //XXTEA 加密的一键登录密钥
        }

        /**
         * Key and URL pair, used by both the link and h5_menu lists.
         */
        public static class LinkBean implements Serializable {
            public String key;
            public String url;
        }

        public static class KefuBean implements Serializable {
            public String qq;
            public String weixin;
            public String phone;
            public String contact_kefu;
        }

        public static class BindPhoneBean implements Serializable {
            public int is_pop;
            public int reg_after_day;
        }

        public static class SwitchBean implements Serializable {
            public int is_sleep;
            public int is_full_screen;
            public int is_fast_login;
            public int is_show_login;
            public int is_bind_visitor;
            public int is_play;
            public int is_privacy_checked;
        }

        public static class PayNoBean implements Serializable {
            public int alipay;
            public int weixin;
        }

        public static class FloatBallBean implements Serializable {
            public int is_float;
            public int is_show_banner;
            public int float_offset;
        }

        public static class IconBean implements Serializable {
            public int scale;
            public String left;
            public String middle;
            public String right;
        }

        public static class BroadcastBean implements Serializable {
            public int height;
            public int is_open;
        }

        public static class ArderBean implements Serializable {
            public int no_network_time;
        }

        public static class AuthNameBean implements Serializable {
            public int is_holiday;
            public String name_auth_strategy;
            public int holiday_limit;
            public int workday_limit;
            public int exp_limit;
            public int expire_guide;
            public String msg;
            public String change_type;
            public String gift_code;
            public String gift_img;
            public int is_show_switch;
        }

        /**
         * Base URLs sent by the server for the PHP and Go APIs, payment, channel reporting and
         * events.
         */
        public static class DomainBean implements Serializable {
            public String API_BASE_URL_PHP;
            public String PAY_URL;
            public String API_BASE_URL_GO;
            public String CHANNEL_REPORT;
            public String EVENT_URL;
        }

        public static class ToutiaoBean implements Serializable {
            public String callback;
        }

        public static class ReportBean implements Serializable {
            public int activate;
            public int reg;
            public int pay;
            public int since_return_period;
        }

        public static class DcBean implements Serializable {
            public String alias;
            public String key; //XXTEA 加密的上报密钥
        }

        public static class AdvBean implements Serializable {
            /**
             * is_show is a boolean, while the other switches in this config are ints.
             */
            public boolean is_show;
            public String img_full;
            public String img_normal;
            public String jump_url;
            public String package_name;
        }
    }
}
