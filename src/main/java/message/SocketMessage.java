package message;

import socket.message.SocketSender;

/**
 * 发送的消息：带消息 id，回复按这个 id 匹配
 */
public abstract class SocketMessage implements SocketSender {
    public abstract int getMsgId();
}
