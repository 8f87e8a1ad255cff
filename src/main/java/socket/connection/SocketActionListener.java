/*
 * Declares four connection events with empty default bodies; the failure and disconnect events
 * carry a reconnect flag.
 */
package socket.connection;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;

/**
 * 连接事件监听，按需覆盖
 */
public interface SocketActionListener {

    default void onSocketConnSuccess(SocketAddress address) {
    }

    default void onSocketConnFail(SocketAddress address, boolean isNeedReconnect) {
    }

    default void onSocketDisconnect(SocketAddress address, boolean isNeedReconnect) {
    }

    default void onSocketResponse(SocketAddress address, SocketReadData data) {
    }
}
