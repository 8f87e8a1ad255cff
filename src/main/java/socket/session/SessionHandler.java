/*
 * Session contract that takes new SocketOptions; what its Object return means depends on the
 * implementation.
 */
package socket.session;

import socket.config.SocketOptions;

/**
 * 读写会话
 */
public interface SessionHandler {
    Object setSocketOptions(SocketOptions options);
}
