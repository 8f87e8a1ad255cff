/*
 * Lets the caller build the Socket for an address and options; creation may throw.
 */
package socket.config;

import com.beldano.sdk.bean.SocketAddress;

import java.net.Socket;

/**
 * 业务处理器：自行创建socket
 */
public interface SocketHandler {
    Socket createSocket(SocketAddress address, SocketOptions options) throws Exception;
}
