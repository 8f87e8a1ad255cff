/*
 * Describes message framing: a fixed header length, how to read the body length from a header in a
 * given byte order, and how to pack outgoing data.
 */
package protocol;

import java.nio.ByteOrder;

/**
 * 数据读取格式：固定长度的头部，头部里带 body 长度
 */
public interface ReaderProtocol {

    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);

    byte[] pack(byte[] data);
}
