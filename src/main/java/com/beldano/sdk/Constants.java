/*
 * Holds process-wide SDK state and fixed keys in one class: mutable static fields that other code
 * fills in at runtime, and nested interfaces of string and int constants. These runtime values
 * include identifiers, device values, server-delivered switches, URLs and lists. The report beans
 * in the bean package copy APP_ID, IMEI, IMEI2, OAID, IPV4, IPV6 and SDKVersionName.VERSION_NAME
 * into their own fields when they are constructed. Those values must therefore be assigned before
 * such a bean is created, or the bean keeps the earlier or empty value. The mutable fields are
 * volatile, so a value written on one thread is seen by later reads on another.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    /**
     * Starts null, unlike most String fields here, which start as an empty string, so readers must
     * handle null.
     */
    public static String LOGO_RES;
    /**
     * 当前用户属性
     */
    public volatile static String APP_ID ="";
    public volatile static String APP_KEY ="";

    public volatile static String IMEI ="";
    public volatile static String IMEI2 ="";

    public volatile static String OAID="";
    public volatile static String ADID="";
    public volatile static String IPV4="";
    public volatile static String IPV6="";
    public volatile static String REPORT_GAME_ID ="";//报告游戏

    public volatile static boolean IS_LANDSCAPE = true;  //是否横屏
    public volatile static boolean IS_TD = false;  //是否在TalkingData渠道
    public volatile static boolean IS_ENTER_GAME_MAIN = false;  //是否在已进入游戏主页
    public volatile static boolean IS_SHOW_SERVICE_DIALOG = false;//是否显示隐私政策框
    /**
     * Null until assigned; nothing here gives it a default.
     */
    public volatile static SdkConfigBean.DataBean.KefuBean KEFU_BEAN;

    /**
     * A boxed Boolean that starts null, so it has three states (unset, true, false); unboxing it
     * into a boolean before it is assigned throws NullPointerException.
     */
    public volatile static Boolean IS_AGREE_POLICY;
    /**
     * IS_SWITCH_IP is a String, not a boolean, and like KEFU_MENU_URL and CONFIG_AD_IDS below it
     * starts null.
     */
    public volatile static String IS_SWITCH_IP;
    public volatile static String KEFU_MENU_URL;
    public volatile static HashMap<String, String> CONFIG_AD_IDS;

    public volatile static boolean IS_WINDOW_FOCUS_CHANGED = false; //防止多次触发沉浸式

    /**
     * 所有的平台支持的登录类型
     */
    public volatile static List<String> LOGIN_TYPE_LIST1 = new ArrayList<>();
    /**
     * Like LOGIN_TYPE_LIST1 above, this list and PAY_TYPE_LIST start empty rather than null, so
     * iterating them before they are filled yields no entries.
     */
    public volatile static List<String> LOGIN_TYPE_LIST2 = new ArrayList<>();
    public volatile static List<String> PAY_TYPE_LIST = new ArrayList<>();
    /**
     * Unlike the int settings further down, these three channel numbers start with fixed non-zero
     * values rather than 0.
     */
    public volatile static int WX_PAY_CHANNEL_NO = 431;
    public volatile static int ALI_PAY_CHANNEL_NO = 265;
    public volatile static int PC_PAY_CHANNEL_NO = 792;

    /**
     * 其他控制参数
     */
    public volatile static List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST = new ArrayList<>();  //所有菜单链接

    /**
     * These int settings and the booleans after them get Java defaults (0 and false) until
     * assigned, so a 0 here can mean not yet loaded as well as a real zero.
     */
    public volatile static int SINCE_RETURN_PERIOD  ;//首次冒泡返回周期
    public volatile static int HOLIDAY_LIMIT  ;//节假日弹出次数
    public volatile static int WORKDAY_LIMIT  ;//工作日弹出次数
    public volatile static int EXPIRE_GUIDE  ;//过期时间
    public volatile static int EXP_LIMIT  ;//新手引导次数限制
    public volatile static int PAY_REPORT_PROPORTION  ;//支付行为上报玩家ID比例
    public volatile static int REG_REPORT_PROPORTION  ;//注册行为上报玩家ID比例
    public volatile static int ACTIVATE_REPORT_PROPORTION  ;//激活行为上报设备ID比例
    public volatile static boolean IS_HOLIDAY  ;//是否节假日
    public volatile static boolean OAID_IS_RANDOM_CREATE  ;//OAID是否需要自动生成（随机生成一串数字）
    public volatile static boolean IS_FAST_LOGIN_SUCCESS_TIME  ;//设置是否日登陆器快速登陆自动登陆状态

    /**
     * These URL and key strings start as empty strings, so code can test for empty rather than
     * null.
     */
    public volatile static String AGREEMENT_URL =""; //用户协议
    public volatile static String PRIVACY_URL =""; //隐私政策
    public volatile static String CHILDREN_URL =""; //儿童政策
    public volatile static String PC_CHARGE_MENU =""; //pc充值菜单
    public volatile static String PHONE_ONE_KEY_SECRET =""; //一键登录密钥
    public volatile static String NAME_AUTH_STRATEGY =""; //实名认证设置策略

    public volatile static boolean IS_SHOW_FIRST_START_DIALOG;//是否显示了启动对话框


    public volatile static String CHANGE_TYPE = ""; //切换账号类型


    /**
     * 礼包字段
     */
     public volatile static String GIFT_CODE=""; //礼包码
     public volatile static String GIFT_IMG_URL=""; //礼包图片地址

    public volatile static String WX_APP_ID = ""; //微信AppId



    /**
     * Each AgreementType value is the same text as its constant name, e.g. AGREEMENT is
     * "AGREEMENT".
     */
    public interface AgreementType {
        String AGREEMENT = "AGREEMENT";
        String PRIVACY = "PRIVACY";
        String CHILDREN = "CHILDREN";
    }

    /**
     * The value, not the constant name, is the text any reader of the event sees, so renaming a
     * constant changes nothing on the wire but changing a value changes the recorded name. The
     * startup and exception events use dotted sys. names, while the rest use app_ with
     * underscores.
     */
    public interface EventKey{
        String SYS_EXCEPTION = "sys.exception"; //异常
        String SYS_STARTUP = "sys.startup"; //启动
        String SYS_STARTUP_FIRST = "sys.startup.first"; //第一次启动

        String APP_CLOSE_PAY = "app_pay_window_close";  //关闭支付窗口
        String APP_SHOW_PAY = "app_pay_window_show";  //显示支付窗口
        String APP_SHOW_CONFIRM_COIN_PAY = "app_coin_pay_confirm_show";  //显示快捷支付窗口
        String APP_CLOSE_RECHARGE_PAY = "app_recharge_pay_window_close";  //关闭金币充值支付窗口
        String APP_SHOW_RECHARGE_PAY = "app_recharge_pay_window_show";  //显示金币充值支付窗口
        String APP_PAY_USER_CANCEL = "app_pay_user_cancel";  //用户取消支付
        String APP_PAY_OK = "app_pay_ok";  //支付成功
        String APP_PAY_FAILED = "app_pay_failed";  //支付失败
        String APP_RECHARGE_PAY_START = "app_recharge_pay_start";  //金币充值调用SDK支付接口，尚未得到服务器回调

        String APP_PAY_USER_OK = "app_pay_user_ok";  //调用SDK支付成功，没有得到服务器回调，网络原因导致
        String APP_PAY_START = "app_pay_start";  //调用SDK支付接口，尚未得到服务器回调

        String APP_CLOSE_RETAIN = "app_close_retain"; //关闭挽留窗口
        String APP_SHOW_RETAIN = "app_show_retain"; //显示挽留窗口

        String APP_SHOW_BIND_PHONE = "app_show_bind_phone"; //显示绑定手机号页面

        String APP_CONTACT_SERVICE = "app_contact_service"; //联系客服
        String APP_REGISTER_ACCOUNT = "app_register_account"; // 直接注册账号
        String APP_LOGIN_FAST = "app_login_fast"; // 一键登录
        String APP_LOGIN_PHONE = "app_login_phone"; // 手机登录
        String APP_LOGIN_WECHAT = "app_login_wechat"; // 微信登录
        String APP_LOGIN_ACCOUNT = "app_login_account"; // 直接登录账号

        String APP_SHOW_BANNER = "app_show_banner"; //显示公告

        String APP_AGREEMENT_FIRST_AGREE = "app_agreement_first_agree"; //第一次弹出用户协议和隐私政策
        String APP_AGREEMENT_PRIVACY_CLICK_AGREE = "app_agreement_privacy_click_agree"; //点同意和游戏
        String APP_AGREEMENT_PRIVACY_CLICK_REJECT = "app_agreement_privacy_click_reject";//不同意并退出游戏
        String APP_SHOW_AGREEMENT_PRIVACY = "app_show_agreement_privacy" ; //显示隐私政策重新确认
        String APP_CLICK_AGREE_AGREEMENT_PRIVACY = "app_click_agree_agreement_privacy";//同意个人信息收集

        String APP_CLOSE_ROLL_MSG = "app_close_roll_msg"; //关闭跑马灯
        String APP_CLICK_ROLL_MSG = "app_click_roll_msg"; //点击跑马灯


        String APP_BANNER_RANK = "app_banner_rank" ;//排行榜
        String APP_BANNER_NOTICE = "app_banner_notice";//公告

        String APP_SHOW_BANNER_RANK = "app_show_banner_rank" ;//排行榜
        String APP_SHOW_BANNER_NOTICE = "app_show_banner_notice";//公告

        String APP_CLICK_BANNER_RED = "app_click_banner_red" ; //红点点击
        String APP_CLICK_BANNER_CLOSE = "app_click_banner_close"; //关闭
        String APP_CLICK_FLOAT_BALL = "app_click_float_ball" ; //点击悬浮球

        String APP_OPEN_ADV = "app_open_adv"; //开屏广告

        String APP_REALNAME_EXIT = "app_realname_exit"; //实名退出
        String APP_REALNAME_START = "app_realname_start"; //实名开始
        String APP_REALNAME_SWITCH = "app_realname_switch"; //实名切换
        String APP_REALNAME_OPEN = "app_realname_open"; //实名打开

        String APP_UPDATE_SHOW = "app_update_show"; //弹出更新
        String APP_UPDATE_START = "app_update_start"; //开始更新
        String APP_UPDATE_CANCEL = "app_update_cancel"; //取消更新
        String APP_UPDATE_CLICK_SHOW_MSG = "app_update_click_show_msg"; //点击查看消息
        String APP_UPDATE_CLICK_START_CONSULT = "app_update_click_start_consult"; //点击开始咨询


        String APP_CHANNEL_AMOUNT_REPORT_FAILED = "app_channel_amount_report_failed"; //提交金额到渠道失败

    }

    /**
     * VERSION_NAME is appended after an ampersand to the host app version in the app_ver field of
     * ActiveReportData, EventData and FirstStartData, e.g. "1.2&3.0.6". VERSION_CODE 306 is the
     * same digits without dots, so change both together.
     */
    public interface SDKVersionName{
        String VERSION_NAME = "3.0.6";
        int VERSION_CODE = 306;
    }


    /**
     * Int codes rather than strings; the four values 1 to 4 are distinct, and comparisons should
     * use these names rather than the literals.
     */
    public interface LogoutType{
        int SWITCH_ACCOUNT = 1;  //切换账号
        int NEED_RELOGIN = 2;    //token失效需要重新登录
        int SCREEN_TIME = 3;     //防沉迷
        int FROM_GAME = 4;     //主动调用
    }
    /**
     * As with AgreementType, each value equals its constant name.
     */
    public interface LoginType {
        String LOGIN_PHONE = "LOGIN_PHONE";
        String LOGIN_TOKEN = "LOGIN_TOKEN";
        String LOGIN_USER = "LOGIN_USER";
        String LOGIN_PHONE_PWD = "LOGIN_PHONE_PWD";
        String LOGIN_VISITOR = "LOGIN_VISITOR";
        String LOGIN_ONEKEY = "LOGIN_ONEKEY";
        String LOGIN_WEIXIN = "LOGIN_WEIXIN";


    }
    public interface PayType {
        String PAY_ALIPAY = "PAY_ALIPAY";
        String PAY_WEIXIN = "PAY_WEIXIN";
        String PAY_PC = "PAY_PC";
    }
    /**
     * ShareType and MenuType values are lowercase words, unlike the uppercase LoginType and
     * PayType values.
     */
    public interface ShareType {
        String WEIXIN = "weixin";
        String QQ = "qq";
        String WEIBO = "weibo";
    }
    public interface MenuType {
        String GIFT = "gift"; //礼包
        String RANK = "rank";//排行榜
        String REDPACKET = "redpacket";//红包
        String ACTIVITY = "activity";//活动

        String MY = "my";//我的
        String COMMUNITY = "community";//社群
        String SERVICES = "services";//客服
        String SHARE = "share";//分享

        String ACMY = "acmy";//资料
        String MORE ="more";//更多

    }




}
