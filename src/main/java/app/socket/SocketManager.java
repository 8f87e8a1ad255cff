/*
 * Keeps one process-wide SocketManager that holds the options, the Android context and a single
 * ConnectionManager obtained from ConnectionManagerRegistry. setOptions must be called before
 * connect, because connect reads the remote and local addresses from the options first. connect
 * creates the manager only once and reuses it afterwards. disconnect closes it, removes it from
 * the registry and clears the field, so the next connect obtains a new one. send and
 * setHeartListener go through getConnection and do nothing when no manager exists.
 */
package app.socket;

import android.content.Context;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.util.LogTool;

import app.socket2.ConnectionManagerRegistry;
import socket.config.SocketOptions;
import socket.connection.ConnectionManager;
import socket.keepalive.KeepAlive;

public class SocketManager {
    public Context context;
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile SocketManager INSTANCE = null;
    public static final ConnectionManagerRegistry clientFactory = ConnectionManagerRegistry.getInstance();
    public ConnectionManager connection;
    public SocketOptions options;

    public static SocketManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SocketManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SocketManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 返回自身以便链式调用
     */
    public SocketManager setOptions(SocketOptions options) {
        this.options = options;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Read by SocketInitializer.start when it builds the remote address, so a change here only
     * affects connections started later.
     */
    public static String host = "api.sdk.example";

    public void connect(Context context) {
        this.context = context;

        SocketAddress remoteAddress = options.getRemoteAddress();
        // A missing remote address is only logged; the method carries on and passes the null
        // address to the registry.
        if (remoteAddress == null) LogTool.e("aw_socket", "请在初始化的时候设置SocketAddress");
        SocketAddress localAddress = options.getLocalAddress();

        // The local address is attached as the remote address's backup only when both are set.
        if (localAddress != null && remoteAddress != null) remoteAddress.setBackupAddress(localAddress);

        // An existing manager is reused, so new options set after the first connect take no effect
        // until disconnect clears the field.
        if (connection == null) {
            SocketOptions socketOptions = this.options;
            if (socketOptions == null) {
                socketOptions = SocketOptions.createDefault();
            }
            // The registry is keyed by the remote address; disconnect removes the entry with the
            // same key.
            this.connection = clientFactory.obtainManager(remoteAddress, socketOptions);
        }
        connection.connect();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        ConnectionManager connectionManager = getConnection();
        if (connectionManager == null) return;
        connectionManager.disconnect(false);
        // This removal, followed by clearing the field, is what makes the next connect build a
        // fresh manager instead of reusing the closed one.
        if (clientFactory != null) clientFactory.removeManager(options.getRemoteAddress());
        this.connection = null;
    }

    /**
     * 发送消息
     */
    public synchronized void send(byte[] bytes) {
        // Synchronized so that concurrent callers hand their byte arrays to the manager one at a
        // time.
        ConnectionManager connectionManager = getConnection();
        if (connectionManager == null) return;
        connectionManager.send(bytes);
    }

    /**
     * 设置心跳数据和心跳识别回调
     */
    public void setHeartListener(byte[] bytes, KeepAlive.HeartListener listener) {
        ConnectionManager connectionManager = getConnection();
        if (connectionManager == null) return;
        KeepAlive heartManager = connectionManager.getKeepAlive();
        if (heartManager == null) return;
        heartManager.setHeart(bytes, listener);

    }

    /**
     * 获取socket连接管理类
     */
    public ConnectionManager getConnection() {
        // A missing connection is logged on every call, but callers still get null and must check
        // for it.
        if (this.connection == null) {
            LogTool.e("aw_socket", "未创建socket连接");
        }
        return this.connection;
    }
}
