/*
 * Queues connection events by action name, with or without a Serializable payload.
 */
package socket.connection;

import java.io.Serializable;

/**
 * 分发连接事件（连接成功、失败、断开、读到数据）
 */
public interface ActionDispatch {

    void dispatch(String action);

    void dispatch(String action, Serializable data);
}
