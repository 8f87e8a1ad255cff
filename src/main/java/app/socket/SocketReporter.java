/*
 * Drives every report sent over the long connection. startReporting connects and registers the
 * heartbeat once. Each request is a JSON string wrapped in SocketReportData, serialized again and
 * packed into a typed message. sendProtocol sends without waiting for a reply. sendWithCallback
 * registers an adapter for the message's msgId and dispatches the reply by that id. Ad and game
 * reports are also saved to MMKV before sending, and resendSavedMessages sends the saved ones
 * again. Server pushes arrive through handlePush, which forwards them by command and merges notice
 * lists into the float ball's rolling messages.
 */
package app.socket;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ActiveReportData;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.FirstStartData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PushNoticeData;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.bean.SocketReportData;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SocketUtils;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import app.floatball.FloatBallManager;
import app.sdk.LoginManager;
import app.sdk.SdkConfigLoader;
import sdk.channel.ChannelReporter;
import socket.connection.ConnectionManager;
import socket.message.SocketMessageAdapter;

/**
 * 长连接上报
 */
public class SocketReporter {
    /**
     * initialized makes startReporting run only once; userReady gates reportActive and
     * reportFirstStart and is set outside this code.
     */
    public static volatile boolean initialized, userReady;

    public static void startReporting() {
        if (initialized) return;
        initialized = true;
        SocketInitializer.start(AwSDK.mApplication);
        // Runs after start because registering the heartbeat needs the connection that start
        // creates.
        SocketInitializer.startHeartbeat();
    }

    public static int clientId() {
        // Only the last of the four bytes is set, so every message carries the same client id.
        byte[] clientId = new byte[4];
        clientId[3] = 18;
        return SocketUtils.byteArrayToInt(clientId);
    }

    public static SocketMessageProtocol toProtocol(SocketReadData originReadData) {
        if (originReadData == null) return null;
        byte[] headData = originReadData.getHeaderData();
        byte[] bodyData = originReadData.getBodyBytes();
        // Header and body are joined back into one packet because parseMsgProtocol works on a
        // complete packet.
        byte[] receives = SocketUtils.concatBytes(headData, bodyData);
        return SocketUtils.parseMsgProtocol(receives);
    }

    public static String bodyToString(SocketMessageProtocol protocol) {
        String bodyStr = "";
        if (protocol == null) return bodyStr;
        byte[] bodyData = protocol.getBody();
        // A null protocol, null body or empty body gives an empty string; otherwise the bytes are
        // decoded as UTF-8.
        if (bodyData == null || bodyData.length <= 0) return bodyStr;
        return new String(bodyData, StandardCharsets.UTF_8);
    }

    public static void sendWithCallback(SocketMessageProtocol message) {
        if (message == null) return;
        int msgId = message.getMsgId();
        LogTool.v("aw_socket", "上报msgId：" + msgId);
        ConnectionManager manager = SocketManager.getInstance().getConnection();
        // With no connection the message is dropped without error; any copy saved in MMKV stays
        // there for resendSavedMessages.
        if (manager == null) return;
        manager.send(message).setCallback(new SocketMessageAdapter(msgId) {

            @Override
            public void onRead(SocketReadData originReadData) {
                SocketMessageProtocol protocol = toProtocol(originReadData);
                String body = bodyToString(protocol);
                // The switch uses the msgId captured when the request was sent, so each reply is
                // routed by the request it answers.
                switch (msgId) {
                    case 10086:
                        if (!Kits.Empty.check(body)) {
                            LogTool.v("aw_socket", "解压前长度：" + body.length());
                            // For this APP_ID the body may be compressed zero, one or two times,
                            // and a leading "{" is the test for finished JSON. "{...}" is
                            // forwarded as it is; otherwise it is decompressed once, and if that
                            // result still does not start with "{" it is decompressed a second
                            // time and forwarded without another check.
                            if (Constants.APP_ID.equals("YOUR_APP_ID")) { // 该应用的数据可能经过零到两次压缩
                                if (body.startsWith("{")) {
                                    AwSDKNotifier.notifyGameUserInfo(body);
                                    LogTool.v("aw_socket", "兼容《开心合成》，不解压。" + body.length());
                                } else {
                                    String uncompressed = StringZipUtil.uncompress(body);
                                    if (uncompressed.startsWith("{")) {
                                        AwSDKNotifier.notifyGameUserInfo(uncompressed);
                                        LogTool.v("aw_socket", "兼容《开心合成》，只解压一次。" + uncompressed.length());
                                    } else {
                                        uncompressed = StringZipUtil.uncompress(uncompressed);
                                        AwSDKNotifier.notifyGameUserInfo(uncompressed);
                                        LogTool.v("aw_socket", "兼容《开心合成》，解压二次。" + uncompressed.length());
                                    }
                                }
                            } else {
                                AwSDKNotifier.notifyGameUserInfo(body);
                            }
                        } else {
                            // An empty body is still forwarded, so listeners are notified even
                            // when the server sends no data.
                            AwSDKNotifier.notifyGameUserInfo(body);
                        }
                        break;
                    case 10087:
                        AwSDKNotifier.notifyGameConfigInfo(body);
                        break;
                    case 10090:
                        AwSDKNotifier.notifyExchangeGameProp(body);
                        break;
                    case 10088:
                        // These two ids only record a flag in MMKV; their reply bodies are not
                        // read.
                        MMKVUtils.setNotNeedActiveReport();
                        break;
                    case 10089:
                        MMKVUtils.setNoFirstStartReport();
                        break;
                    default:
                        // Any other msgId clears the saved socket data stored under that id, so
                        // only saved messages that got a reply are cleared.
                        MMKVUtils.clearSocketData(msgId);
                        break;
                }
            }
        });
    }

    // 重新发送本地缓存的上报消息
    public static void resendSavedMessages() {
        // Entries are not removed here; each is cleared only when its reply reaches the default
        // branch above.
        ArrayList<SocketMessageProtocol> socketDataList = MMKVUtils.getSocketDataList();
        if (Kits.Empty.check(socketDataList)) return;
        for (int i = 0; i < socketDataList.size(); i++) {
            SocketMessageProtocol message = socketDataList.get(i);
            sendWithCallback(message);
        }
    }

    public static synchronized void sendProtocol(SocketMessageProtocol message) {
        // Fire-and-forget: no callback is registered and nothing is saved, so a send made with no
        // connection is lost.
        SocketManager.getInstance().send(message.pack());
    }

    public static void disconnect() {
        SocketManager.getInstance().disconnect();
    }

    public static void fetchUserGame() {
        // Without a stored token the user is logged out and nothing is sent; the other user-bound
        // requests below use the same check.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        SocketReportData socketReportData = new SocketReportData();
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.GetUserGameMsg(clientId(), jsonData);
        sendWithCallback(message);
    }

    public static void saveUserInfo(String userInfoJson) {
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        SocketReportData socketReportData = new SocketReportData(userInfoJson);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.SaveUserInfoMsg(clientId(), jsonData);
        sendProtocol(message);
    }

    public static void fetchGameConfig(String configName) {
        // The config key is serialized as JSON, wrapped in SocketReportData and serialized again,
        // for example {"key":"level"} inside the outer JSON. Unlike the user requests, no token is
        // checked.
        Map<String, String> map = new HashMap<>();
        map.put("key", configName);
        String json = FastJsonUtils.toJson(map);
        SocketReportData socketReportData = new SocketReportData(json);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.GetGameConfigMsg(clientId(), jsonData);
        sendWithCallback(message);
    }

    public static void saveGameConfig(String name, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("key", name);
        map.put("value", content);
        String json = FastJsonUtils.toJson(map);
        SocketReportData socketReportData = new SocketReportData(json);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.SaveGameConfigMsg(clientId(), jsonData);
        sendProtocol(message);
    }

    public static void reportAd(AdReportData adReportData) {
        // The token is copied into the report before the check, so the serialized data always
        // carries the stored token.
        adReportData.setToken(MMKVUtils.getToken());
        if (Kits.Empty.check(adReportData.getToken())) {
            LoginManager.logout();
            return;
        }
        String interfaceParamJson = FastJsonUtils.toJson(adReportData);
        SocketReportData socketReportData = new SocketReportData(interfaceParamJson);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        // A random id in the range 0 to Integer.MAX_VALUE minus one gives the message its own
        // msgId, distinct from the other reports.
        int localMsgId = new Random().nextInt(Integer.MAX_VALUE);
        SocketMessageProtocol message = new SocketMessageEnums.AdReportMsg(clientId(), localMsgId, jsonData);
        // Saved before sending so the report survives a missing connection or lost reply and can
        // be resent later.
        MMKVUtils.saveSocketData(message);
        sendWithCallback(message);
    }

    public static void exchangeProp(String propCode) {
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        SocketReportData socketReportData = new SocketReportData(propCode);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.ExchangeGameProp(clientId(), jsonData);
        sendWithCallback(message);
    }

    // 进入游戏
    public static void reportEnter() {
        // Login is always sent first; the entersvr game report follows only when role reporting is
        // enabled. Both of its times are the current Unix time in seconds.
        reportLogin();
        if (SdkConfigLoader.isRoleReport) {
            GameReportData gameReportData = new GameReportData();
            gameReportData.reportType = "entersvr";
            gameReportData.time = System.currentTimeMillis() / 1000;
            gameReportData.regTime = System.currentTimeMillis() / 1000;
            reportGame(gameReportData);
        }
    }

    // 上传登录
    public static void reportLogin() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // With no stored user this returns silently, whereas reportGame logs the user out in the
        // same case.
        if (userInfo == null) return;
        SocketReportData socketReportData = new SocketReportData();
        String jsonData = FastJsonUtils.toJson(socketReportData);
        SocketMessageProtocol message = new SocketMessageEnums.LoginMsg(clientId(), jsonData);
        sendProtocol(message);
    }

    // 活跃上报，延迟两秒执行
    public static void reportActive() {
        // The check is repeated inside the delayed task because the state can change during the
        // 2000 ms wait. If userReady or the permission is missing when the task runs, the report
        // is skipped and not rescheduled.
        if (MMKVUtils.isActiveReported()) return;
        MainLooper.getInstance().postDelayed(() -> {
            if (!userReady) return;
            if (!PermissionsUtil.hasPermission) return;
            if (MMKVUtils.isActiveReported()) return;
            ActiveReportData activeReportData = new ActiveReportData();
            // An empty channel id is sent as "0".
            if (Kits.Empty.check(activeReportData.channel_id))
                activeReportData.channel_id = "0";
            // IMEI is used when present; otherwise OAID.
            activeReportData.device_id = !Kits.Empty.check(Constants.IMEI) ? Constants.IMEI : Constants.OAID;
            String providersName = DeviceUtil.getProvidersName();
            // The carrier field is left unset when the provider name is "unknow".
            if (!providersName.equals("unknow")) activeReportData.carrier = providersName;

            // 屏幕分辨率
            WindowManager wm = (WindowManager) AwSDK.mActivity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // Width and height in pixels joined by "*", e.g. "1080*2340".
            activeReportData.screen = "" + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;

            String activeReportStr = FastJsonUtils.toJson(activeReportData);
            SocketMessageProtocol message = new SocketMessageEnums.ActiveReportMsg(clientId(), activeReportStr);
            sendWithCallback(message);
        }, 2000);
    }

    public static void reportFirstStart() {
        if (!userReady) return;
        if (!MMKVUtils.isNeedFirstStartReport()) return; // 不需要上报
        FirstStartData firstStartData = new FirstStartData();
        firstStartData.event_name = "sys.startup.first";
        // An empty channel id becomes "0", as in reportActive.
        String channelId = ChannelReporter.channelId;
        channelId = Kits.Empty.check(channelId) ? "0" : channelId;
        firstStartData.channel_id = channelId;
        Map<String, String> map = new HashMap<>();
        map.put("packet_name", DeviceUtil.getPackageName());
        map.put("mac", DeviceUtil.getMac());
        // The properties map is stored as a JSON string inside the outer JSON, so it is serialized
        // twice.
        firstStartData.event_properties = FastJsonUtils.toJson(map);
        String firstStartJson = FastJsonUtils.toJson(firstStartData);
        SocketMessageProtocol message = new SocketMessageEnums.FirstStartReportMsg(clientId(), firstStartJson);
        sendWithCallback(message);
    }

    public static void reportGame(GameReportData gameReportData) {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            LoginManager.logout();
            return;
        }

        // The post time goes into the JSON as a number but into the signature as its decimal text.
        String postTimeStr = gameReportData.time + "";
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("appid", Constants.APP_ID);
        jsonMap.put("channelid", ChannelReporter.channelId);
        jsonMap.put("imei", Constants.IMEI);
        jsonMap.put("imei2", Constants.IMEI2);
        jsonMap.put("oaid", Constants.OAID);
        jsonMap.put("openid", userInfo.account);
        jsonMap.put("eventtype", gameReportData.reportType);
        jsonMap.put("nickname", gameReportData.nickName);
        jsonMap.put("serverid", gameReportData.serverId);
        jsonMap.put("roleid", gameReportData.roleId);
        jsonMap.put("posttime", gameReportData.time);
        jsonMap.put("regtime", gameReportData.regTime);
        jsonMap.put("level", gameReportData.level);
        jsonMap.put("ext", gameReportData.ext);
        // The signature is an MD5 of app id, channel id, level, account, post time and a fixed
        // suffix, joined in that order. Changing any of these values or their order changes the
        // sign. A null channel id joins as "null".
        String keyStr = Constants.APP_ID + ChannelReporter.channelId + gameReportData.level + userInfo.account + postTimeStr + "YOUR_SIGN_SALT";
        String sign = MD5Util.md5Encode(keyStr);
        jsonMap.put("sign", sign);
        String interfaceParamJson = FastJsonUtils.toJson(jsonMap);

        SocketReportData socketReportData = new SocketReportData(interfaceParamJson);
        String jsonData = FastJsonUtils.toJson(socketReportData);
        // Gets a random id and is saved before sending, in the same way as reportAd, so it can be
        // resent after a failure.
        int localMsgId = new Random().nextInt(Integer.MAX_VALUE);
        SocketMessageProtocol message = new SocketMessageEnums.GameReportMsg(clientId(), localMsgId, jsonData);
        MMKVUtils.saveSocketData(message);
        sendWithCallback(message);
    }

    public static void handlePush(SocketReadData originReadData) {
        SocketMessageProtocol protocol = toProtocol(originReadData);
        // A null or unparsable packet is ignored, as are commands other than 300, 211 and 212.
        if (protocol != null) {
            short cmd = protocol.cmd;
            String body = bodyToString(protocol);
            if (cmd == 300) {
                LogTool.w("aw_socket", "收到服务端推送Cmd:" + cmd + ", Body:" + body);
                handlePushNotices(body);
            } else if (cmd == 211) {
                LogTool.w("aw_socket", "收到服务端推送Cmd:" + cmd + ", Body:" + body);
                AwSDKNotifier.notifyGameIssued(body);
            } else if (cmd == 212) {
                LogTool.w("aw_socket", "收到服务端推送Cmd:" + cmd + ", Body:" + body);
                // Command 212 shows the kick-off hint before logging the user out.
                ToastUtil.toastLong(ResourceUtil.getString("aw_kick_user_off_hint"));
                LoginManager.logout();
            }
        }
    }

    public static void handlePushNotices(String json) {
        // An empty or unparsable notice list leaves the local list and the float ball unchanged.
        List<PushNoticeData> pushNoticeList = FastJsonUtils.toList(json, PushNoticeData.class);
        if (Kits.Empty.check(pushNoticeList)) return;

        List<PushNoticeData> localList = RollMsgView.pushNoticeList;
        // With no local notices, the received list itself becomes the shared RollMsgView list.
        if (Kits.Empty.check(localList)) {
            localList = pushNoticeList;
            RollMsgView.pushNoticeList = localList;
        } else {
            // Each received notice is checked against the whole local list. A match by notice_id
            // copies the received close state only while the local copy is still open, so a notice
            // closed locally stays closed. For example, local [1 open, 2 closed] merged with
            // received [2 open, 3] keeps 2 closed and adds 3.
            for (PushNoticeData data : pushNoticeList) {
                ListIterator<PushNoticeData> iterator = localList.listIterator();
                boolean isNew = true;
                while (iterator.hasNext()) {
                    PushNoticeData localData = iterator.next();
                    if (data.notice_id == localData.notice_id) {
                        isNew = false;
                        if (localData.is_close == 0) { // 本地未关闭时，同步推送的关闭状态
                            localData.is_close = data.is_close;
                        }
                    }
                }
                // After the full scan the iterator sits past the last element, so a new notice is
                // appended at the end.
                if (isNew) iterator.add(data);
            }
        }

        if (Kits.Empty.check(localList))
            FloatBallManager.getInstance().hideRollMsg();
        else {
            // The rolling display is shown when at least one notice is open and hidden when all
            // are closed.
            boolean anyOpen = false;
            for (PushNoticeData d : localList) {
                if (d.is_close == 0) {
                    anyOpen = true;
                    break;
                }
            }
            if (anyOpen)
                FloatBallManager.getInstance().updateRollDisplay(true);
            else
                FloatBallManager.getInstance().hideRollMsg();
        }
    }
}
