/*
 * Declares a decoder whose only operation is reset.
 */
package socket.config;

/**
 * 解码器
 */
public interface Decoder {
    void reset();
}
