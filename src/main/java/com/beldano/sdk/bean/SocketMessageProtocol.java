/*
 * Outgoing socket message that pack turns into one frame: a 14-byte header (2-byte cmd, 4-byte
 * header, 4-byte msgId, 4-byte body length) followed by the body. ByteBuffer writes big-endian by
 * default. SocketMessageLengthProtocol reads the length back from offset 10.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.util.SocketUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;

import message.SocketMessage;

//消息结构 cmd header msgId bodyLength body
public class SocketMessageProtocol extends SocketMessage implements Serializable {

    public short cmd; // cmd，大小 2 字节
    public int header; // msg_handle，大小 4 字节
    public int msgId; // msg_id，大小 4 字节
    public int bodyLength; // 表示后续 body 字节长度，大小4 字节
    public byte[] body; // 消息体

    public SocketMessageProtocol() {
    }

    public SocketMessageProtocol(short cmd, int header, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.body = body;
    }

    public SocketMessageProtocol(short cmd, int header, int msgId, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.msgId = msgId;
        this.body = body;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }


    public void setHeader(int messageHeader) {
        this.header = messageHeader;
    }

    public int getHeader() {
        return header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    @Override
    public int getMsgId() {
        return msgId;
    }

    @Override
    public byte[] pack() {
        byte[] headerByte = SocketUtils.intToByteArray(header);
        //加密明文
        body = SocketUtils.encodeBody(body, headerByte[2], headerByte[3]);
        int mDataLen = body != null ? body.length : 0;
        // E.g. an encoded body of 5 bytes gives a 19-byte frame.
        int length = 14 + mDataLen;
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.clear();
        byteBuffer.putShort(cmd);
        byteBuffer.putInt(header);
        byteBuffer.putInt(msgId);
        if (body != null) {
            // bodyLength is overwritten from the encoded body, so a value set through
            // setBodyLength does not survive pack when body is non-null.
            bodyLength = body.length;
        }
        byteBuffer.putInt(bodyLength);
        byteBuffer.put(body);
        return byteBuffer.array();
    }
}
