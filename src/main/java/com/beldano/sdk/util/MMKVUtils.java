/*
 * Persists SDK state as key/value pairs in the default MMKV store. It holds one-shot flags that
 * flip to false on first read, timestamps and a close counter. It also holds JSON strings written
 * through FastJsonUtils: the SDK config, a cached order, up to five saved accounts, queued events
 * grouped by account, and queued socket messages. Account methods treat index 0 of the stored list
 * as the current user, and saving an account moves it to the front. Event and socket queues are
 * read, changed in memory and written back whole, and lose five entries from the front once they
 * pass fifty.
 */
package com.beldano.sdk.util;

import app.floatview.FloatingGiftView;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.sdk.LoginManager;

import sdk.channel.ChannelReporter;

/**
 * Static store over the default MMKV instance. Every key starts with KEY_PREFIX, so renaming
 * a key constant orphans values already saved on devices.
 */
public class MMKVUtils {
    /**
     * Shared by every method below; each read or write goes straight through this one instance,
     * with no in-memory cache in this class.
     */
    private static final MMKV kv = MMKV.defaultMMKV();
    /**
     * isNeedReport joins this prefix with a caller's event name, so those event keys share one key
     * space with the constants below.
     */
    private static final String KEY_PREFIX = "aw_sdk_sp_";
    // 请求权限拒绝
    private static final String APPLY_PERMISSION_REJECT = KEY_PREFIX + "apply_permission_reject";
    /**
     * 是否首次启动
     */
    private static final String IS_FIRST_START = KEY_PREFIX + "is_first_start";

    /**
     * 广告文字最后一次检测时间
     */
    private static final String TEXT_LAST_CHECKED_TIME = KEY_PREFIX + "text_last_checked_time";
    /**
     * 广告图片最后一次检测时间
     */
    private static final String IMAGE_LAST_CHECKED_TIME = KEY_PREFIX + "image_last_checked_time";

    /**
     * 最后进入到游戏里的时间
     */
    private static final String LAST_ENTER_GAME_TIME = KEY_PREFIX + "last_enter_game_time";

    /**
     * 公告弹窗显示最后一次时间
     */
    private static final String SHOW_VERSION_DIALOG_TIME = KEY_PREFIX + "show_version_dialog_time";

    /**
     * 滚动公告关闭次数累计
     */
    private static final String CLICK_ROLL_CLOSE_NUM = KEY_PREFIX + "click_roll_close_num";

    /**
     * 是否需要第一次启动上报
     */
    private static final String SOCKET_FIRST_START = KEY_PREFIX + "socket_first_start";
    /**
     * 同意协议上报
     */
    private static final String FIRST_AGREE_AGREEMENT = KEY_PREFIX + "first_agree_agreement";
    /**
     * 是否需要激活上报
     */
    private static final String SOCKET_ACTIVE_REPORT = KEY_PREFIX + "socket_active_report";

    /**
     * 是否展示banner弹窗，只显示一次。
     */
    private static final String IS_SHOW_BANNER_DIALOG = KEY_PREFIX + "is_show_banner_dialog";

    /**
     * 是否已经点击过浮标
     */
    private static final String IS_CLICK_FLOAT = KEY_PREFIX + "is_click_float";

    /**
     * 浮标是否闪烁
     */
    private static final String SHOW_FLOAT_EFFECTS = KEY_PREFIX + "show_float_effects";

    /**
     * 配置项
     */
    private static final String SDK_CONFIG = KEY_PREFIX + "sdk_config_v39";

    /**
     * 查询订单数据
     */
    private static final String QUERY_INDENT = KEY_PREFIX + "query_indent";

    /**
     * OA_ID
     */
    private static final String RANDOM_OA_ID = KEY_PREFIX + "random_oa_id";

    /**
     * 用户数据
     */
    private static final String USER_INFO_LIST = KEY_PREFIX + "user_info_list";

    /**
     * 上报数据
     */
    private static final String USER_EVENT = KEY_PREFIX + "user_event";
    /**
     * 上报Socket数据
     */
    private static final String SOCKET_DATA_LIST = KEY_PREFIX + "socket_data_list";

    /**
     * Becomes true only through setClickFloat, and nothing here sets it back to false.
     */
    private static boolean isClickFloat() {
        return kv.getBoolean(IS_CLICK_FLOAT, false);
    }

    /**
     * Until the float ball has been clicked, effects are on whatever SHOW_FLOAT_EFFECTS holds;
     * after the click, the stored flag decides, defaulting to false.
     */
    public static boolean isShowFloatEffects() {
        if (!isClickFloat()) {
            return true;
        } else {
            return kv.getBoolean(SHOW_FLOAT_EFFECTS, false);
        }
    }

    public static void setShowFloatEffects(boolean isShow) {
        kv.putBoolean(SHOW_FLOAT_EFFECTS, isShow);
        // When FloatBallHelper holds no float ball yet, only the stored flag changes; otherwise
        // resetDrag is also called on the live view.
        FloatingGiftView floatBall = FloatBallHelper.get().floatBall;
        if (floatBall != null)
            floatBall.resetDrag();
    }

    public static void setClickFloat() {
        kv.putBoolean(IS_CLICK_FLOAT, true);
        // Order matters: the click is recorded first, then effects are stored as off, so
        // isShowFloatEffects returns false from now on until setShowFloatEffects(true) is called.
        setShowFloatEffects(false);
    }

    /**
     * 指定事件是否需要上报，只在第一次调用时返回true
     */
    public static boolean isNeedReport(String eventName) {
        String key = KEY_PREFIX + eventName;
        // Read-then-clear: the default true is returned on the first call for this event name, and
        // the write below makes every later call return false.
        boolean isReport = kv.getBoolean(key, true);
        kv.putBoolean(key, false);
        return isReport;
    }

    /**
     * 是否拒绝过权限申请
     */
    public static boolean isRejectPermission() {
        return kv.getBoolean(APPLY_PERMISSION_REJECT, false);
    }

    /**
     * 记录拒绝过权限申请
     */
    public static void setRejectPermission() {
        kv.putBoolean(APPLY_PERMISSION_REJECT, true);
    }

    /**
     * 是否是第一次启动
     *
     * @return true 是 false 不是
     */
    public static boolean isFirstStart() {
        // Same read-then-clear pattern: only the first call on this storage sees true, and every
        // later call, in this launch or later ones, sees false.
        final boolean firstStart = kv.getBoolean(IS_FIRST_START, true);
        kv.putBoolean(IS_FIRST_START, false);
        return firstStart;
    }

    /**
     * 设置现在时间
     *
     * @param nowTime 录入当前时间
     */
    public static void setTextLastCheckedTime(long nowTime) {
        kv.putLong(TEXT_LAST_CHECKED_TIME, nowTime);
    }

    /**
     * 获取文本广告最后查询时间
     */
    public static long getTextLastCheckedTime() {
        return kv.getLong(TEXT_LAST_CHECKED_TIME, 0);
    }

    /**
     * 设置图片广告最后检测时间
     */
    public static void setImageLastCheckedTime(long nowTime) {
        kv.putLong(IMAGE_LAST_CHECKED_TIME, nowTime);
    }

    /**
     * 获取图片广告最后检测时间
     */
    public static long getImageLastCheckedTime() {
        return kv.getLong(IMAGE_LAST_CHECKED_TIME, 0);
    }

    /**
     * 设置最后进入游戏时间
     */
    public static void setLastEnterGameTime(long nowTime) {
        kv.putLong(LAST_ENTER_GAME_TIME, nowTime);
    }

    /**
     * 获取最后进入游戏时间
     */
    public static long getLastEnterGameTime() {
        return kv.getLong(LAST_ENTER_GAME_TIME, 0);
    }

    /**
     * 获取最后显示公告对话框时间
     */
    public static long getLastShowVersionDialogTime() {
        return kv.getLong(SHOW_VERSION_DIALOG_TIME, 0L);
    }

    /**
     * 重置显示公告对话框时间
     */
    public static void resetShowVersionDialogTime(long nowTime) {
        kv.putLong(SHOW_VERSION_DIALOG_TIME, nowTime);
    }

    /**
     * 滚动公告点击是否次数大于等于3次
     */
    public static boolean notShowRollMsg() {
        int clickRollCloseNum = kv.getInt(CLICK_ROLL_CLOSE_NUM, 0);
        // Example: after two closes the count is 2 and this returns false; one more
        // saveClickRollCloseNum makes it 3 and this returns true.
        return clickRollCloseNum >= 3;
    }

    public static void saveClickRollCloseNum() {
        // Read, increment, write; the count has no upper bound and keeps growing past 3.
        int clickRollCloseNum = kv.getInt(CLICK_ROLL_CLOSE_NUM, 0);
        clickRollCloseNum++;
        kv.putInt(CLICK_ROLL_CLOSE_NUM, clickRollCloseNum);
    }

    /**
     * 判断是否需要第一次启动上报
     */
    public static boolean isNeedFirstStartReport() {
        // Reading does not clear this flag; it stays true until setNoFirstStartReport is called.
        return kv.getBoolean(SOCKET_FIRST_START, true);
    }

    /**
     * 设置不再需要第一次启动上报
     */
    public static void setNoFirstStartReport() {
        kv.putBoolean(SOCKET_FIRST_START, false);
    }

    /**
     * 判断是否需要第一次同意协议时上报
     */
    public static boolean needAgreeAgreementReport() {
        // Like the first-start report flag, this stays true across reads until
        // setNoNeedAgreeAgreementReport clears it.
        return kv.getBoolean(FIRST_AGREE_AGREEMENT, true);
    }

    /**
     * 设置不再需要第一次同意协议时上报
     */
    public static void setNoNeedAgreeAgreementReport() {
        kv.putBoolean(FIRST_AGREE_AGREEMENT, false);
    }

    /**
     * 激活上报是否已完成
     */
    public static boolean isActiveReported() {
        // The stored flag means "still needed", so this is its negation: false before
        // setNotNeedActiveReport has run, true after.
        return !kv.getBoolean(SOCKET_ACTIVE_REPORT, true);
    }

    /**
     * 设置不需要激活上报
     */
    public static void setNotNeedActiveReport() {
        kv.putBoolean(SOCKET_ACTIVE_REPORT, false);
    }

    /**
     * Banner弹窗是否需要显示
     */
    public static boolean isShowBannerDialog() {
        // True only on the first call; the flag is written only when it is still true, so later
        // calls just read false.
        boolean isShow = kv.getBoolean(IS_SHOW_BANNER_DIALOG, true);
        if (isShow)
            kv.putBoolean(IS_SHOW_BANNER_DIALOG, false);

        return isShow;
    }

    /**
     * 获取OAID
     */
    public static String getRandomOaId() {
        // Returns the empty string until setRandomOaId has stored a value.
        return kv.getString(RANDOM_OA_ID, "");
    }

    /**
     * 设置OAID
     */
    public static void setRandomOaId(String randomOaId) {
        kv.putString(RANDOM_OA_ID, randomOaId);
    }

    /**
     * 获取SDK全局配置
     */
    public static SdkConfigBean.DataBean getSdkConfig() {
        // A missing key and the empty string that saveSdkConfig writes for empty data both lead to
        // null here.
        String json = kv.getString(SDK_CONFIG, "");
        if (Kits.Empty.check(json)) {
            return null;
        }
        SdkConfigBean.DataBean dataBean = FastJsonUtils.toObj(json, SdkConfigBean.DataBean.class);
        // A parsed config without a domain is treated as absent, so callers get null both when
        // nothing is stored and when the stored config lacks a domain.
        if (dataBean.domain == null) {
            return null;
        }
        return dataBean;
    }

    /**
     * 获取订单缓存
     */
    public static PayData getPayIndent() {
        // With an empty ChannelReporter.channelType this returns null even when an order is
        // stored; savePayIndent has the same guard, so the order cache only works once a channel
        // type is set.
        if (Kits.Empty.check(ChannelReporter.channelType)) {
            return null;
        } else {
            String json = kv.getString(QUERY_INDENT, "");
            if (Kits.Empty.check(json)) {
                return null;
            }
            return FastJsonUtils.toObj(json, PayData.class);
        }
    }

    /**
     * 保存订单缓存
     */
    public static void savePayIndent(PayData payData) {
        if (Kits.Empty.check(ChannelReporter.channelType)) {
            return;
        }
        // Passing null removes the cached order instead of storing it.
        if (payData == null) {
            kv.remove(QUERY_INDENT);
        } else {
            kv.putString(QUERY_INDENT, FastJsonUtils.toJson(payData));
        }
    }

    /**
     * 保存SDK全局配置
     */
    public static void saveSdkConfig(SdkConfigBean.DataBean data) {
        // Empty data is stored as the empty string, which getSdkConfig turns back into null.
        kv.remove(SDK_CONFIG);
        if (Kits.Empty.check(data)) {
            kv.putString(SDK_CONFIG, "");
        } else {
            kv.putString(SDK_CONFIG, FastJsonUtils.toJson(data));
        }
    }

    //////////////////////////////////// 用户本地缓存 ////////////////////////////////////////////

    /**
     * 当前使用的Token
     */
    public static String getToken() {
        // Goes through getUserInfo, so this is empty when not logged in (unless Constants.IS_TD)
        // or when the front account has no token.
        LoginResultBean.DataBean user = getUserInfo();
        return (user == null || Kits.Empty.check(user.token)) ? "" : user.token;
    }

    /**
     * 本地保存的token
     */
    public static String getLocalToken() {
        // Unlike getToken, this reads the front of the saved list with no login check, so a token
        // saved earlier is returned even while logged out.
        ArrayList<LoginResultBean.DataBean> users = getUserInfoList();
        if (Kits.Empty.check(users)) {
            return "";
        }
        LoginResultBean.DataBean bean = users.get(0);
        return (bean == null || Kits.Empty.check(bean.token)) ? "" : bean.token;
    }

    public static void logOut() {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        if (Kits.Empty.check(list)) {
            return;
        }
        // Only the token of the front account is blanked; it is put back at index 0, so the
        // account stays listed and getUserInfo returns null for it afterwards.
        LoginResultBean.DataBean user = list.get(0);
        user.token = "";
        list.remove(0);
        list.add(0, user);
        refreshUserInfoList(list);
    }

    /**
     * 用户信息
     */
    public static LoginResultBean.DataBean getUserInfo() {
        // With no login and IS_TD false, this returns null even though accounts are stored.
        if (!LoginManager.isLoggedIn && !Constants.IS_TD) {
            return null;
        }
        ArrayList<LoginResultBean.DataBean> users = getUserInfoList();
        if (Kits.Empty.check(users)) {
            return null;
        }
        LoginResultBean.DataBean userBean = users.get(0);
        // The front account counts as the current user only while its token is non-empty, for
        // example not after logOut.
        return (userBean == null || Kits.Empty.check(userBean.token)) ? null : userBean;
    }

    /**
     * 保存当前用户信息
     */
    public static void saveUserInfo(LoginResultBean.DataBean data) {
        saveUserInfo(data, 0);
    }

    /**
     * 保存当前用户信息
     */
    public static void saveUserInfo(LoginResultBean.DataBean data, int type) {
        // The type only matters for the notification at the end; the saved data is the same for
        // every type.
        LogTool.d("保存类型：" + type + ";保存用户信息：" + (data == null ? "null" : data.account));
        if (data == null) {
            return;
        }
        // Null fields get defaults before saving, so the account comparisons below and the
        // show_account comparison in getUserInfo(String) never meet null for this entry.
        if (data.account == null) {
            data.account = "";
        }
        if (data.show_account == null) {
            data.show_account = "";
        }
        if (data.pwd == null) {
            data.pwd = "";
        }
        if (data.new_user_pwd == null) {
            data.new_user_pwd = "";
        }
        if (data.is_cert == null) {
            data.is_cert = "0";
        }
        if (data.type == null) {
            data.type = "LOGIN_USER";
        }
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        if (Kits.Empty.check(list)) {
            list = new ArrayList<>();
        }
        // 判断是否唯一
        int saveIndex = -1;
        // The loop does not break, so if an account appears twice the last match is the one
        // replaced.
        for (int i = 0; i < list.size(); i++) {
            LoginResultBean.DataBean userInfo = list.get(i);
            if (userInfo.account.equals(data.account)) {
                saveIndex = i;
            }
        }
        // An existing account is taken out and re-added at the front, so the list keeps its size;
        // a new account with five already stored drops index 4. Example: [A,B,C,D,E] plus F gives
        // [F,A,B,C,D]; saving C again gives [C,A,B,D,E].
        if (saveIndex >= 0) {
            list.remove(saveIndex);
        } else {
            // 如果超过限制，删除最后一个
            if (list.size() >= 5) {
                list.remove(4);
            }
        }
        list.add(0, data);
        refreshUserInfoList(list);
        // 回调数据
        if (type != 0) {
            AwSDKNotifier.notifyUserInfo(data, 0);
        }
    }

    /**
     * 获取指定账号的信息
     */
    public static LoginResultBean.DataBean getUserInfo(String showAccount) {
        ArrayList<LoginResultBean.DataBean> users = getUserInfoList();
        // Matches on show_account, not account, and returns the first match in list order.
        if (Kits.Empty.check(users) || Kits.Empty.check(showAccount)) {
            return null;
        }
        for (LoginResultBean.DataBean user : users) {
            if (user.show_account.equals(showAccount)) {
                return user;
            }
        }
        return null;
    }

    /**
     * 获取第一个登录的信息
     */
    public static LoginResultBean.DataBean getFirstUserInfo() {
        // Unlike getUserInfo, this has no login check and no token check, so it can return an
        // account that has been logged out.
        ArrayList<LoginResultBean.DataBean> users = getUserInfoList();
        if (Kits.Empty.check(users)) {
            return null;
        }
        return users.get(0);
    }

    /**
     * 删除指定账号信息
     */
    public static void deleteUserInfo(String account) {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        if (Kits.Empty.check(list)) {
            return;
        }
        // Like saveUserInfo, the last matching index wins; the list is rewritten only when a match
        // was found.
        int deleteIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            LoginResultBean.DataBean userInfo = list.get(i);
            if (userInfo.account.equals(account)) {
                deleteIndex = i;
            }
        }
        if (deleteIndex >= 0) {
            list.remove(deleteIndex);
            refreshUserInfoList(list);
        }
    }

    /**
     * 刷新账号列表
     */
    public static void refreshUserInfoList(ArrayList<LoginResultBean.DataBean> data) {
        // A null or empty list is stored as the empty string, which getUserInfoList returns as
        // null rather than an empty list.
        kv.remove(USER_INFO_LIST);
        if (Kits.Empty.check(data)) {
            kv.putString(USER_INFO_LIST, "");
        } else {
            kv.putString(USER_INFO_LIST, FastJsonUtils.toJson(data));
        }
    }

    /**
     * 获取账号列表
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        // Callers must handle null; each call parses the stored JSON, so changes to the returned
        // list persist only through refreshUserInfoList.
        String json = kv.getString(USER_INFO_LIST, "");
        if (Kits.Empty.check(json)) {
            return null;
        } else {
            return (ArrayList<LoginResultBean.DataBean>) FastJsonUtils.toList(json, LoginResultBean.DataBean.class);
        }
    }

    ///////////////////// 事件上报  ///////////////////////

    /**
     * 获取本地上报的事件
     */
    public static List<EventData> getLocalEventList() {
        // The stored value is a list of groups, each with a unique_id and its own list of events;
        // null when nothing is queued.
        String json = kv.getString(USER_EVENT, "");
        if (Kits.Empty.check(json)) {
            return null;
        } else {
            return FastJsonUtils.toList(json, EventData.class);
        }
    }

    /**
     * SDK埋点设置，只需要输入事件key
     */
    public static void saveEventData(String key) {
        if (Kits.Empty.check(key)) {
            LogTool.e("保存要上报的数据Key为空");
            return;
        }
        // Only the event name is set on the bean; all other fields keep their defaults.
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = key;
        saveEventData(eventsBean);
    }

    /**
     * 保存事件数据
     */
    public static void saveEventData(final EventData.EventsBean data) {
        // The current user picks the group: a logged-in user's event goes into the group whose
        // unique_id equals the account, and an event with no user goes into the first group with
        // an empty unique_id.
        LoginResultBean.DataBean user = getUserInfo();
        List<EventData> localData = getLocalEventList();
        // 本地没有缓存的事件
        if (Kits.Empty.check(localData)) {
            // Both branches start a new list; addNewUserEvent accepts a null user and then leaves
            // unique_id unset (unless APP_ID has its placeholder value).
            if (user == null) {
                localData = new ArrayList<>();
                addNewUserEvent(null, localData, data);
            } else {
                localData = new ArrayList<>();
                addNewUserEvent(user, localData, data);
            }
        } else {
            if (user != null) {
                boolean isHas = false;
                // 如果大于五十条，删除最早5条
                if (localData.size() > 50) {
                    // 移除前5条，添加新的事件
                    localData.subList(0, 5).clear();
                    addNewUserEvent(user, localData, data);
                    refreshLocalEvent(localData);
                    return;
                } else {
                    for (int i = 0; i < localData.size(); i++) {
                        EventData localEventData = localData.get(i);
                        // Each save into the user's group refreshes its channel, device and
                        // version fields with the values current at that moment.
                        if (!Kits.Empty.check(localEventData.unique_id) && localEventData.unique_id.equals(user.account)) {
                            isHas = true;
                            List<EventData.EventsBean> localEventsList = localEventData.events;
                            // 归因信息
                            String awChannelId = ChannelReporter.channelId;
                            localEventData.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;
                            String awImei = Constants.IMEI;
                            String awOaid = Constants.OAID;
                            // IMEI is preferred; the OAID is used when no IMEI is set yet.
                            localEventData.device_id = !Kits.Empty.check(awImei) ? awImei : awOaid; // 如果事件上报前没有生成IMEI，上报OAID
                            // The app version and the SDK version are joined with "&" into one
                            // field.
                            localEventData.app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME; // 上报的时候保存游戏的版本和AwSDK的版本
                            if (Kits.Empty.check(localEventsList)) {
                                localEventsList = new ArrayList<>();
                            } else {
                                // 移除前5条，添加新的事件
                                if (localEventsList.size() > 100) {
                                    localEventsList.subList(0, 5).clear();
                                }
                            }
                            localEventsList.add(data);
                            localEventData.events = localEventsList;
                            break;
                        }
                    }
                    // The user has no group yet, so a new one is appended at the end of the list.
                    if (!isHas) {
                        // 当前没有就直接添加
                        addNewUserEvent(user, localData, data);
                    }
                }
            } else {
                // 匹配是否有
                for (int i = 0; i < localData.size(); i++) {
                    // Events without a user go into the first group with an empty unique_id, and
                    // this branch has no size cap.
                    EventData localEventData = localData.get(i);
                    if (Kits.Empty.check(localEventData.unique_id)) {
                        if (localEventData.events == null) {
                            localEventData.events = new ArrayList<>();
                        }
                        localEventData.events.add(data);
                        // 将数据添加到本地
                        refreshLocalEvent(localData);
                        return;
                    }
                }
                // 当前没有就直接添加
                addNewUserEvent(null, localData, data);
            }
        }
        // 将数据添加到本地
        refreshLocalEvent(localData);
    }

    private static void addNewUserEvent(LoginResultBean.DataBean user, List<EventData> list, EventData.EventsBean data) {
        EventData group = new EventData();
        // When APP_ID equals this placeholder literal, the group is keyed by REPORT_GAME_ID
        // whatever the user is.
        if (Constants.APP_ID.equals("YOUR_APP_ID")) {
            group.unique_id = Constants.REPORT_GAME_ID;
        } else {
            // 添加当前游戏角色
            if (user != null && !Kits.Empty.check(user.account)) {
                group.unique_id = user.account;
            }
        }

        // 归因信息
        String awChannelId = ChannelReporter.channelId;
        // A missing channel id is stored as "0".
        group.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;
        group.events = new ArrayList<EventData.EventsBean>(); // 需要先new出对象
        group.events.add(data);
        list.add(group);
    }

    public static void refreshLocalEvent(List<EventData> list) {
        // Overwrites the whole stored event list with this one.
        String json = FastJsonUtils.toJson(list);
        kv.putString(USER_EVENT, json);
        LogTool.v("aw_event", "保存要上报的数据：" + json);
    }

    /**
     * 清除上报成功的事件
     */
    public static void clearEventData(List<EventData> list) {
        // Removes reported events from the stored queue; the given list is only read.
        if (Kits.Empty.check(list)) {
            return;
        }
        // 取到事件数据
        List<EventData> allUserEvent = getLocalEventList();
        if (Kits.Empty.check(allUserEvent)) {
            return;
        }
        for (Iterator<EventData> iterator = allUserEvent.iterator(); iterator.hasNext(); ) {
            EventData localData = iterator.next();
            if (localData == null) {
                continue;
            }
            String localUniqueId = localData.unique_id;
            // Groups with an empty unique_id are dropped from storage here whether or not they
            // appeared in the reported list.
            if (Kits.Empty.check(localUniqueId)) {
                iterator.remove();
                continue;
            }
            List<EventData.EventsBean> localEventList = localData.events;
            // Groups left with no events, for example emptied by an earlier call, are pruned here.
            if (Kits.Empty.check(localEventList)) {
                iterator.remove();
                continue;
            }
            // 遍历移除
            for (int i = 0; i < list.size(); i++) {
                EventData reportedData = list.get(i);
                String reportedUniqueId = reportedData.unique_id;
                if (reportedUniqueId == null) {
                    continue;
                }
                if (localUniqueId.equals(reportedUniqueId)) {
                    List<EventData.EventsBean> reportedEventList = reportedData.events;
                    if (Kits.Empty.check(reportedEventList)) {
                        continue;
                    }
                    for (Iterator<EventData.EventsBean> iter = localEventList.iterator(); iter.hasNext(); ) {
                        EventData.EventsBean localEvent = iter.next();
                        // 匹配一样的ID，时间戳
                        boolean isHas = false;
                        for (Iterator<EventData.EventsBean> itera = reportedEventList.iterator(); itera.hasNext(); ) {
                            EventData.EventsBean reportedEvent = itera.next();
                            if (reportedEvent.timestamp == localEvent.timestamp && reportedEvent.event.equals(localEvent.event)) {
                                isHas = true;
                                break;
                            }
                        }
                        if (isHas) {
                            iter.remove();
                        }
                    }
                }
            }
        }
        // Written back even when nothing matched, so the pruning of empty or anonymous groups
        // above is always saved.
        kv.putString(USER_EVENT, FastJsonUtils.toJson(allUserEvent));
    }

    /////////// Socket上报

    /**
     * 保存要上报的数据
     *
     * @param data Socket数据
     */
    public synchronized static void saveSocketData(SocketMessageProtocol data) {
        // Synchronized together with clearSocketData and getSocketDataList, so these
        // read-modify-write steps on the socket queue do not interleave with each other.
        if (data == null) {
            return;
        }
        List<SocketMessageProtocol> messageProtocolList = getSocketDataList();
        if (Kits.Empty.check(messageProtocolList)) {
            messageProtocolList = new ArrayList<>();
        } else {
            // Example: 51 stored messages drop the first five to 46, and the add gives 47.
            if (messageProtocolList.size() > 50) {
                // 移除前5条，添加新的事件
                messageProtocolList.subList(0, 5).clear();
            }
        }
        messageProtocolList.add(data);
        String json = FastJsonUtils.toJson(messageProtocolList);
        kv.putString(SOCKET_DATA_LIST, json);
    }

    /**
     * 上报完成，移除对应的缓存
     *
     * @param msgId 上报的数据的msgId
     */
    public synchronized static void clearSocketData(int msgId) {
        List<SocketMessageProtocol> messageProtocolList = getSocketDataList();
        if (Kits.Empty.check(messageProtocolList)) {
            return;
        }
        // A negative msgId leaves the stored queue untouched.
        if (msgId < 0) {
            return;
        }
        // Only the first message with this msgId is removed; the break right after remove stops
        // the for-each loop before its iterator moves on past the change.
        for (SocketMessageProtocol protocol : messageProtocolList) {
            if (protocol.getMsgId() == msgId) {
                LogTool.v("aw_socket", "清除Socket上报缓存，msgId:" + msgId);
                messageProtocolList.remove(protocol);
                break;
            }
        }
        // Written back even when no message matched.
        String json = FastJsonUtils.toJson(messageProtocolList);
        kv.putString(SOCKET_DATA_LIST, json);
    }

    /**
     * 获取本地缓存的Socket上报数据
     */
    public synchronized static ArrayList<SocketMessageProtocol> getSocketDataList() {
        String json = kv.getString(SOCKET_DATA_LIST, "");
        if (Kits.Empty.check(json)) {
            return null;
        } else {
            // Null when nothing is stored; callers must check before use.
            return (ArrayList<SocketMessageProtocol>) FastJsonUtils.toList(json, SocketMessageProtocol.class);
        }
    }
}
