/*
 * Generic reader lifecycle: start, take options of type T, then close.
 */
package socket.stream;

/**
 * 读数据：读线程按协议拆出每一帧
 */
public interface Reader<T> {

    void start();

    void setSocketOptions(T options);

    void close();
}
