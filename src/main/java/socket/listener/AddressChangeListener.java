/*
 * Callback that tells a listener a ConnectionManager has moved from its old socket address to a
 * new one.
 */
package socket.listener;

import com.beldano.sdk.bean.SocketAddress;

import socket.connection.ConnectionManager;

/**
 * 连接地址变更回调
 */
public interface AddressChangeListener {
    void onAddressChanged(ConnectionManager manager, SocketAddress oldAddress, SocketAddress newAddress);
}
