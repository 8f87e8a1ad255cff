/*
 * Declares the connection operations the socket classes use: listeners, options, connect and
 * disconnect, sending bytes or packets, msgId reply callbacks, keep-alive and streams.
 */
package socket.connection;

import com.beldano.sdk.bean.SocketAddress;

import java.io.InputStream;
import java.io.OutputStream;

import socket.config.SocketOptions;
import socket.keepalive.KeepAlive;
import socket.message.SocketMessage;
import socket.message.SocketSender;

/**
 * socket连接管理接口
 */
public interface ConnectionManager {

    void addActionListener(SocketActionListener listener);

    void removeActionListener(SocketActionListener listener);

    /**
     * Returns the manager so option setting can be chained.
     */
    ConnectionManager setOptions(SocketOptions options);

    SocketOptions getOptions();

    void connect();

    void disconnect(boolean isNeedReconnect);

    void setAddress(SocketAddress address);

    boolean canConnect();

    /**
     * 登记回复回调，按 msgId 匹配
     */
    void setCallback(SocketMessage callBack);

    void send(byte[] data);

    /**
     * Unlike the byte-array form, returns the manager so sends can be chained.
     */
    ConnectionManager send(SocketSender packet);

    KeepAlive getKeepAlive();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
