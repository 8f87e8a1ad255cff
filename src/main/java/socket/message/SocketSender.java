/*
 * Implementations return their whole wire form from pack(), ready to be written as it is.
 */
package socket.message;

/**
 * 可发送的数据：打包成要写入连接的字节
 */
public interface SocketSender {
    byte[] pack();
}
