/*
 * Reader-side framing that matches SocketMessageProtocol.pack: a fixed 14-byte header whose body
 * length is read at offset 10, and a pack that returns its input unchanged.
 */
package com.beldano.sdk.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import protocol.ReaderProtocol;

//消息头14字节，第10字节起为bodyLength
public class SocketMessageLengthProtocol implements ReaderProtocol {

    @Override
    public int getHeaderLength() {
        return 14;
    }

    @Override
    public int getBodyLength(byte[] headerBytes, ByteOrder byteOrder) {
        if (headerBytes == null || headerBytes.length < getHeaderLength()) {
            return 0;
        }
        ByteBuffer bb = ByteBuffer.wrap(headerBytes);
        bb.order(byteOrder);
        // Offset 10 is 2 bytes of cmd plus 4 of header plus 4 of msgId.
        return bb.getInt(10);
    }

    @Override
    public byte[] pack(byte[] bytes) {
        return bytes;
    }
}
