/*
 * Sends queued byte arrays over the connection's output stream from one background thread. enqueue
 * adds to the tail of a blocking deque; the thread takes from the head, and writeBytes splits each
 * array into chunks sized by the options' queue size, using their byte order. start takes the
 * stream from the connection manager and starts the thread if none is running; close closes the
 * stream, then interrupts and joins the thread. The stopped flag is shared between callers and the
 * writer thread.
 */
package app.socket3;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.SocketUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

import socket.config.SocketOptions;
import socket.connection.ActionDispatch;
import socket.connection.ConnectionManager;
import socket.stream.Writer;

public class SocketWriter implements Writer<SocketOptions> {

    /**
     * Created without a capacity limit, so offer in enqueue does not block waiting for space.
     */
    public final LinkedBlockingDeque<byte[]> sendQueue = new LinkedBlockingDeque<byte[]>();
    public OutputStream outputStream;
    public Thread writerThread;
    public boolean stopped;
    public final Runnable writerTask = new Runnable() {
        @Override
        public void run() {
            byte[] data = null;
            // The stopped flag is checked only between messages, so interrupting take is what lets
            // the loop see it. A failed write puts the message back at the head of the queue,
            // reports the broken connection and ends this thread; start runs a new one.
            while (!stopped) {
                try {
                    data = sendQueue.take();
                    writeBytes(data);
                } catch (InterruptedException exception) {
                    // stopWriterThread's interrupt: a deliberate stop, not a failure
                } catch (IOException exception) {
                    exception.printStackTrace();
                    // data still holds the message whose write failed, so it is sent first after
                    // the next start.
                    sendQueue.offerFirst(data);
                    connectionManager.disconnect(true);
                    break;
                }
            }
        }
    };
    public final ConnectionManager connectionManager;
    public SocketOptions socketOptions;

    public SocketWriter(ConnectionManager connectionManager, ActionDispatch actionDispatch) {
        this.connectionManager = connectionManager;
        // Starts with the manager's options; setSocketOptions replaces them, and writeBytes reads
        // the current ones for each message.
        this.socketOptions = connectionManager.getOptions();
    }


    @Override
    public void start() {
        // Fetched on every start, so a stream from a new connection replaces the one close
        // cleared.
        outputStream = connectionManager.getOutputStream();
        // A thread that is still alive keeps running, so repeated start calls do not create a
        // second writer.
        if (writerThread == null || !writerThread.isAlive()) {
            stopped = false;
            writerThread = new Thread(writerTask, "writer thread");
            writerThread.start();
        }
    }

    @Override
    public void setSocketOptions(SocketOptions options) {
        socketOptions = options;
    }


    // Writes the data in chunks of at most packageSize bytes
    public void writeBytes(byte[] sendBytes) throws IOException {
        // Null input sends nothing.
        if (sendBytes == null) return;
        LogTool.v("aw_socket", "发送数据-->" + SocketUtils.protocolByteToLog(sendBytes));

        int packageSize = socketOptions.getQueueSize();
        int remainingCount = sendBytes.length;
        int idx = 0;
        ByteBuffer writeBuf = ByteBuffer.allocate(packageSize);
        writeBuf.order(socketOptions.getByteOrder());
        int realWriteLength;
        while (remainingCount > 0) {
            // With packageSize 1024 and 2500 bytes this gives chunks of 1024, 1024 and 452, each
            // written and flushed separately.
            realWriteLength = Math.min(packageSize, remainingCount);
            ((Buffer) writeBuf).clear();
            ((Buffer) writeBuf).rewind();
            writeBuf.put(sendBytes, idx, realWriteLength);
            ((Buffer) writeBuf).flip();
            // Only realWriteLength bytes are copied out, so the last short chunk is not padded to
            // packageSize.
            byte[] writeArr = new byte[realWriteLength];
            writeBuf.get(writeArr);
            outputStream.write(writeArr);
            outputStream.flush();
            idx += realWriteLength;
            remainingCount -= realWriteLength;
        }
    }


    @Override
    public void enqueue(byte[] data) {
        // After stop, new data is dropped without notice; data already queued stays for the next
        // start.
        if (!stopped) sendQueue.offer(data);
    }


    @Override
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            stopWriterThread();
        } catch (IOException | InterruptedException exception) {
            exception.printStackTrace();
        } finally {
            // In finally so the stream reference is cleared even when closing or joining throws.
            outputStream = null;
        }
    }

    public final void stopWriterThread() throws InterruptedException {
        // Skips a thread that has ended or is already interrupted; otherwise stopped is set before
        // the interrupt so the loop exits once take is interrupted, and join waits for it to
        // finish.
        if (writerThread != null && writerThread.isAlive() && !writerThread.isInterrupted()) {
            stopped = true;
            writerThread.interrupt();
            writerThread.join();
            writerThread = null;
        }
    }
}
