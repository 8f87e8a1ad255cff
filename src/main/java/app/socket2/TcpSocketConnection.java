/*
 * Implements the connection over a plain TCP socket. doConnect obtains a socket from createSocket,
 * connects it with the timeout from the options and turns off Nagle's algorithm. On success it
 * calls onConnectSuccess and then makes its SocketReporter calls. The stream getters return null
 * unless the socket exists, is connected and is still open.
 */
package app.socket2;

import com.beldano.sdk.bean.SocketAddress;

import app.socket.SocketReporter;
import socket.config.Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpSocketConnection extends SocketConnection {

    public Socket socket;

    public TcpSocketConnection(SocketAddress address) {
        super(address);
    }


    @Override
    public void doConnect() throws Exception {
        try {
            this.socket = createSocket();
        } catch (Exception e) {
            e.printStackTrace();
            state.set(0);
            throw new RuntimeException("创建socket失败");
        }
        // Blocks for up to the timeout in milliseconds, where 0 means no limit. A refusal or
        // timeout propagates to connectTask.
        socket.connect(new InetSocketAddress(address.getIp(),address.getPort()), options.getTimeoutMillis());
        socket.setTcpNoDelay(true);

        // The reporter calls run after onConnectSuccess, so by then the state is 2 and the workers
        // have started.
        if (socket.isConnected() && !socket.isClosed()) {
            SocketReporter.userReady = true;
            onConnectSuccess();
            SocketReporter.reportFirstStart();
            SocketReporter.reportActive();
            SocketReporter.reportLogin();
            SocketReporter.resendSavedMessages();
        }
    }

    @Override
    public void closeSocket() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    public final synchronized Socket createSocket() throws Exception {

        // 1、首先判断Handler，如果有，使用Handler创建
        if (options.getHandler() != null) {
            // A handler in the options takes priority and builds the socket itself.
            return options.getHandler().createSocket(address, options);
        }
        // 2、判断解码器
        Decoder decoder = options.getDecoder();
        // When a decoder is configured, it is reset and no socket is made; the thrown exception
        // ends in a connection-failure event through doConnect and connectTask.
        if (decoder != null) {
            decoder.reset();
            // 解码器模式下不创建socket
            throw new NullPointerException();
        }

        // 3、其次使用简单模式
        return new Socket();
    }

    @Override
    public InputStream getInputStream() {
        // Returns null when there is no socket, it is not connected or it is closed, and also when
        // the stream cannot be obtained, so callers must check for null.
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            return null;
        }
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream() {
        // Returns null under the same conditions as getInputStream.
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            return null;
        }
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



}
