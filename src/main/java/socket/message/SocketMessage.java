/*
 * Base for a message identified by msgId. handle calls onStart and then onRead with the same data,
 * and onError is left for callers to invoke.
 */
package socket.message;

import com.beldano.sdk.bean.SocketReadData;

/**
 * 描述：消息格式
 */
public abstract class SocketMessage {

    public int msgId;

    public SocketMessage(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void handle(SocketReadData data) {
        onStart();
        onRead(data);
    }

    /**
     * 处理数据前回调
     */
    public abstract void onStart();

    /**
     * 接收数据
     *
     * @param data 读取数据
     */
    public abstract void onRead(SocketReadData data);

    /**
     * 出错回调
     *
     * @param data 异常
     */
    public abstract void onError(Exception data);
}
