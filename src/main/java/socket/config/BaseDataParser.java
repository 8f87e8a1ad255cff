/*
 * Declares how a msgId string is extracted from received data.
 */
package socket.config;

import com.beldano.sdk.bean.SocketReadData;

/**
 * 消息ID解析器：从读到的数据中取出 msgId，用来匹配请求的回调
 */
public abstract class BaseDataParser {
    public abstract String parseMsgId(SocketReadData data);
}
