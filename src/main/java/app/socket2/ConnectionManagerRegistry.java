/*
 * Keeps one connection manager per "ip:port" key in a map guarded by its own monitor, and hands
 * out one process-wide registry through a nested holder class. obtainManager either reuses the
 * manager for a key, pushing the new options into it, or builds a TCP connection, wires its
 * address-change callback back into this registry and stores it. When a connection changes
 * address, that callback moves its entry from the old key to the new one.
 */
package app.socket2;

import com.beldano.sdk.bean.SocketAddress;

import java.util.HashMap;
import java.util.Map;

import socket.connection.ConnectionManager;
import socket.config.SocketOptions;

/**
 * socket连接管理器
 */

public class ConnectionManagerRegistry {

    /**
     * Keyed by addressKey; every read and write in this class holds the map's own monitor, since a
     * HashMap is not thread-safe.
     */
    public final Map<String, ConnectionManager> managers;

    public static class InstanceHolder {
        /**
         * Built when the holder class is first initialised, which the JVM does once.
         */
        public final static ConnectionManagerRegistry INSTANCE = new ConnectionManagerRegistry();

        public static ConnectionManagerRegistry getInstance() {
            return INSTANCE;
        }
    }

    public ConnectionManagerRegistry() {
        managers = new HashMap<>();
    }

    public static ConnectionManagerRegistry getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 释放资源
     */
    public void removeManager(SocketAddress info) {
        // A null address removes nothing.
        if (info == null) {
            return;
        }
        synchronized (managers) {
            managers.remove(addressKey(info));
        }
    }

    /**
     * 获取连接管理器
     */
    public ConnectionManager obtainManager(SocketAddress info, SocketOptions options) {
        ConnectionManager manager;
        // Looking up and creating under the managers lock, so two callers get the same manager.
        // setOptions runs outside it: the lock order is the connection, then managers.
        synchronized (managers) {
            manager = managers.get(addressKey(info));
            if (manager == null) {
                // Returning from inside the lock is fine because createManager takes the same
                // monitor again and Java monitors are reentrant, so lookup and insert happen as
                // one step.
                return createManager(info, options);
            }
        }
        manager.setOptions(options);
        return manager;
    }

    /**
     * 创建连接管理器
     */
    public final ConnectionManager createManager(SocketAddress info, SocketOptions options) {
        // Every manager this registry creates is a TcpSocketConnection.
        SocketConnection manager = new TcpSocketConnection(info);
        manager.setOptions(options);
        manager.setAddressChangeListener(this::onAddressChanged);
        synchronized (managers) {
            managers.put(addressKey(info), manager);
        }
        return manager;
    }

    private void onAddressChanged(ConnectionManager manager, SocketAddress oldAddress, SocketAddress newAddress) {
        synchronized (managers) {
            ConnectionManager registered = managers.get(addressKey(oldAddress));
            if (registered != null) {
                registered.disconnect(false);
            }
            managers.remove(addressKey(oldAddress));
            managers.put(addressKey(newAddress), manager);
        }
    }

    public final String addressKey(SocketAddress info) {
        return info.getIp() + ":" + info.getPort();
    }
}
