/*
 * Routes received data by msgId. It listens through the connection manager, skips heartbeats, and
 * reads each reply's id with the options' parser. A reply goes to the callback registered for that
 * id, and is removed when used, so each callback handles at most one reply. Replies arriving
 * before their callback are held for EARLY_REPLY_MILLIS, and anything unmatched goes to push on
 * the main thread. Both maps are guarded by this object's lock.
 */
package socket.io;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MainLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.socket.SocketReporter;
import socket.config.BaseDataParser;
import socket.config.SocketOptions;
import socket.connection.ConnectionManager;
import socket.connection.SocketActionListener;
import socket.keepalive.KeepAlive;
import socket.message.SocketMessage;

/**
 * 接收数据：按 msgId 把回复交给请求登记的回调，没有请求对应的数据交给推送处理
 */
public class SocketReceiver implements SocketActionListener {

    /**
     * 回调是在 send 返回后才登记的，回复可能先到；先到的回复保留这么久等回调
     */
    public static final long EARLY_REPLY_MILLIS = 1000;

    public final ConnectionManager connectionManager;
    public SocketOptions options;
    public final Map<String, SocketMessage> callbacks = new HashMap<>();
    public final Map<String, SocketReadData> earlyReplies = new HashMap<>();

    public SocketReceiver(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        this.options = connectionManager.getOptions();
    }

    public void setOptions(SocketOptions options) {
        this.options = options;
    }

    public void start() {
        connectionManager.addActionListener(this);
    }

    public void stop() {
        connectionManager.removeActionListener(this);
    }

    public void setCallback(SocketMessage callBack) {
        // The int id is turned into a string so it matches the parser's output.
        String msgId = String.valueOf(callBack.getMsgId());
        SocketReadData early;
        synchronized (this) {
            // If the reply already arrived, its entry is taken here, so the pending timer finds
            // nothing and does not push it.
            early = earlyReplies.remove(msgId);
            if (early == null) {
                callbacks.put(msgId, callBack);
                return;
            }
        }
        // Handled outside the lock and on the caller's thread.
        callBack.handle(early);
    }

    @Override
    public void onSocketResponse(SocketAddress address, SocketReadData data) {
        KeepAlive keepAlive = connectionManager.getKeepAlive();
        if (keepAlive != null && keepAlive.isHeartbeat(data)) return;
        BaseDataParser parser = options.getMsgIdParser();
        // Without a parser the id is "", and since registered ids come from ints, the data is
        // pushed at once.
        String msgId = parser == null ? "" : parser.parseMsgId(data);
        SocketMessage callBack;
        synchronized (this) {
            callBack = callbacks.remove(msgId);
            // Example: a reply with id "42" before setCallback(42) is held; if the callback comes
            // within 1000 ms it gets the data, otherwise the timer pushes it.
            if (callBack == null && !msgId.isEmpty() && !"0".equals(msgId)) {
                earlyReplies.put(msgId, data);
                AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
                    // Pushes only if this exact data object is still held; if it was taken by
                    // setCallback or replaced by a later reply with the same id, the task does
                    // nothing.
                    if (removeEarly(msgId, data)) push(data);
                }, EARLY_REPLY_MILLIS, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (callBack != null) {
            callBack.handle(data);
        } else {
            push(data);
        }
    }

    public final synchronized boolean removeEarly(String msgId, SocketReadData data) {
        // Compares by identity, so a newer reply under the same id is not removed by an older
        // timer.
        if (earlyReplies.get(msgId) != data) return false;
        earlyReplies.remove(msgId);
        return true;
    }

    /**
     * 服务端推送（公告、游戏下发、踢下线）在主线程处理
     */
    public static void push(SocketReadData data) {
        // Posts to the main thread, so the caller returns before the push is handled.
        MainLooper.runOnUiThread(() -> SocketReporter.handlePush(data));
    }
}
