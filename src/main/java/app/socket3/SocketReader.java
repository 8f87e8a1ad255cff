/*
 * Reads frames from the connection's input stream on its own thread and hands each
 * header-plus-body frame to the action dispatcher as a read-complete event. start stores the
 * current stream in the volatile inputStream field and starts readLoop with that same stream.
 * close sets the field to null, which ends the loop and also silences any error the old thread
 * then hits. The identity check between the field and each thread's own stream lets a restarted
 * reader and a dying old reader coexist without a false disconnect.
 */
package app.socket3;

import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.LogTool;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import socket.config.SocketOptions;
import socket.connection.ActionDispatch;
import socket.connection.ConnectionManager;
import socket.io.EventDispatcher;
import socket.stream.Reader;

/**
 * 读线程：按读取协议先读固定长度的头部，再按头部里的长度读 body，每一帧分发一次
 */
public class SocketReader implements Reader<SocketOptions> {

    public final ConnectionManager connectionManager;
    public final ActionDispatch actionDispatch;
    public SocketOptions socketOptions;
    public volatile InputStream inputStream;
    public Thread readerThread;

    public SocketReader(ConnectionManager connectionManager, ActionDispatch actionDispatch) {
        this.connectionManager = connectionManager;
        this.actionDispatch = actionDispatch;
        this.socketOptions = connectionManager.getOptions();
    }

    /**
     * SocketSession.start 会被调用两次，读线程已在运行时什么都不做
     */
    @Override
    public synchronized void start() {
        // A second start while the thread is alive returns here, so no second reader is opened on
        // the same stream.
        if (readerThread != null && readerThread.isAlive()) return;
        InputStream in = connectionManager.getInputStream();
        inputStream = in;
        // The lambda captures the local in rather than reading the field, so the thread keeps its
        // own stream even after a later start replaces inputStream.
        readerThread = new Thread(() -> readLoop(in), "reader thread");
        readerThread.start();
    }

    @Override
    public void setSocketOptions(SocketOptions options) {
        socketOptions = options;
    }

    /**
     * 每个读线程只读自己启动时的流；close 或重新 start 换掉流后，旧线程出错也不再触发断开
     */
    public final void readLoop(InputStream in) {
        try {
            // This is a reference comparison: the loop goes on only while this thread's stream is
            // still the current one, so after close nulls the field it stops once the frame in
            // progress ends.
            while (inputStream == in) {
                readFrame(in);
            }
        } catch (IOException e) {
            // Only a failure on the stream still in use is logged and triggers a disconnect; an
            // error caused by close shutting this stream is ignored.
            if (inputStream == in) {
                LogTool.e("aw_socket", "读取数据失败：" + e);
                connectionManager.disconnect(true);
            }
        }
    }

    public final void readFrame(InputStream in) throws IOException {
        if (in == null) throw new IOException("未取到输入流");
        // The protocol is read again on every frame, so options set through setSocketOptions apply
        // from the next frame on.
        int headerLength = socketOptions.getReaderProtocol().getHeaderLength();
        byte[] header = readFully(in, headerLength);
        // The body length is decoded from the header bytes using the configured byte order; a
        // header declaring 20 leads to a 20-byte body read.
        int bodyLength = socketOptions.getReaderProtocol().getBodyLength(header, socketOptions.getByteOrder());
        SocketReadData data = new SocketReadData();
        data.setHeaderData(header);
        data.setBodyData(readFully(in, bodyLength));
        actionDispatch.dispatch(EventDispatcher.ACTION_READ_COMPLETE, data);
    }

    public static byte[] readFully(InputStream in, int length) throws IOException {
        // A negative length is clamped to zero, which gives an empty array and no read at all.
        byte[] bytes = new byte[Math.max(length, 0)];
        int read = 0;
        while (read < bytes.length) {
            // read may return fewer bytes than asked for, so the loop repeats until the array is
            // full; a 14-byte header can arrive as 10 bytes and then 4.
            int n = in.read(bytes, read, bytes.length - read);
            // -1 means the stream ended before the frame was complete; raising EOFException lets
            // readLoop handle it like any other I/O failure.
            if (n < 0) throw new EOFException("连接已关闭");
            read += n;
        }
        return bytes;
    }

    @Override
    public synchronized void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Nulling the field in finally means the read loop sees the change even when closing
            // the stream threw.
            inputStream = null;
        }
        readerThread = null;
    }
}
