/*
 * Generic writer lifecycle, in which enqueue takes the raw bytes that are to go out.
 */
package socket.stream;

/**
 * 写数据：入队后由写线程发出
 */
public interface Writer<T> {

    void start();

    void setSocketOptions(T options);

    void enqueue(byte[] data);

    void close();
}
