/*
 * Reads the message id from a fixed 14-byte packet header by copying the four bytes at offset 6,
 * converting them with SocketUtils.byteArrayToInt and returning the number as decimal text.
 */
package app.socket;

import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.SocketUtils;

import socket.config.BaseDataParser;

/** 解析 SDK 服务端协议中的 MsgId（4 字节，位于头部偏移 6）。*/
public class MsgIdParser extends BaseDataParser {

    @Override
    public String parseMsgId(SocketReadData originData) {
        String msgId = "";
        byte[] headData = originData.getHeaderData();
        // A null header or one of any other length yields an empty id, so the copy below never
        // reads past the array.
        if (headData == null || headData.length != 14) {
            return msgId;
        }
        byte[] msgIdByte = new byte[4];
        System.arraycopy(headData, 6, msgIdByte, 0, 4);
        // Appending the int to the empty string turns it into its decimal text form.
        msgId = msgId + SocketUtils.byteArrayToInt(msgIdByte);
        return msgId;
    }
}
