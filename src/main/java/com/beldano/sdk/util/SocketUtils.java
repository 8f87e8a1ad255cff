/*
 * Works on the socket frame format. The 14-byte big-endian header holds cmd, header, msgId and
 * bodyLength. The body is XORed with two key bytes taken from the header int. parseMsgProtocol
 * reads the header fields in order, clamps the body length to the bytes present, and decodes the
 * body with encodeBody.
 */
package com.beldano.sdk.util;

import com.beldano.sdk.bean.SocketMessageProtocol;

import java.nio.ByteBuffer;

/**
 * Socket 协议的字节处理：帧头 14 字节（cmd 2 + header 4 + msgId 4 + bodyLength 4，大端）+ 消息体
 */
public class SocketUtils {
    private static final int HEADER_LENGTH = 14;

    /**
     * 4 字节大端转 int
     */
    public static int byteArrayToInt(byte[] bytes) {
        // ByteBuffer defaults to big-endian, so {0x00, 0x00, 0x01, 0x02} gives 258. Fewer than 4
        // bytes throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 4).getInt();
    }

    /**
     * int 转 4 字节大端
     */
    public static byte[] intToByteArray(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * 拼接两段字节，null 视为空
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        if (first == null) first = new byte[0];
        if (second == null) second = new byte[0];
        // For example, {1, 2} and {3} give {1, 2, 3}.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 消息体编码：逐字节与 key1/key2 交替异或（key 取 header 的第 3、4 字节）。
     * 同一对 key 再编码一次即还原，null 得到空数组
     */
    public static byte[] encodeBody(byte[] body, byte key1, byte key2) {
        if (body == null) return new byte[0];
        byte[] result = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            // Even indices use key1 and odd indices use key2. For example, body {0x10, 0x20} with
            // keys 0x01, 0x02 gives {0x11, 0x22}.
            result[i] = (byte) (body[i] ^ (i % 2 == 0 ? key1 : key2));
        }
        return result;
    }

    /**
     * 解析一整帧（帧头 + 编码后的消息体），得到解码后的消息；不足 14 字节返回 null
     */
    public static SocketMessageProtocol parseMsgProtocol(byte[] frame) {
        if (frame == null || frame.length < HEADER_LENGTH) return null;
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        SocketMessageProtocol protocol = new SocketMessageProtocol();
        protocol.setCmd(buffer.getShort());
        protocol.setHeader(buffer.getInt());
        protocol.setMsgId(buffer.getInt());
        // The declared length is clamped to the bytes actually present, and to at least 0. A
        // 20-byte frame declaring 100 yields a 6-byte body, so buffer.get cannot underflow.
        int bodyLength = Math.max(0, Math.min(buffer.getInt(), frame.length - HEADER_LENGTH));
        byte[] body = new byte[bodyLength];
        buffer.get(body);
        // In big-endian order, indices 2 and 3 are the low two bytes of the header int. Decoding
        // uses the same XOR as encoding.
        byte[] headerByte = intToByteArray(protocol.getHeader());
        protocol.setBody(encodeBody(body, headerByte[2], headerByte[3]));
        protocol.setBodyLength(bodyLength);
        return protocol;
    }

    /**
     * 字节转十六进制文本，用于日志
     */
    public static String protocolByteToLog(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
