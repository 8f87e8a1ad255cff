/*
 * Keeps a connection alive with periodic heartbeats. It registers as a listener when constructed,
 * starts a fixed-rate beat on connect success, and stops it on failure or disconnect. Each beat
 * increments missed and each server heartbeat resets it. A beat that finds missed at or above
 * maxRetries stops the schedule and disconnects with reconnect requested. Example with maxRetries
 * 3: beats read 0, 1 and 2 and send; the fourth reads 3 and disconnects.
 */
package socket.keepalive;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import socket.config.SocketOptions;
import socket.connection.ActionDispatch;
import socket.connection.ConnectionManager;
import socket.connection.SocketActionListener;

/**
 * 心跳管理：连接成功后每隔 heartbeatInterval 发送一次心跳，
 * 连续 maxRetries 次收不到服务端心跳则断开并重连
 */
public class KeepAlive implements SocketActionListener {

    /**
     * 识别服务端返回的心跳数据
     */
    public interface HeartListener {
        boolean isServerHeartbeat(SocketReadData data);
    }

    public final ConnectionManager connectionManager;
    public SocketOptions options;
    public byte[] heart;
    public HeartListener heartListener;
    // 已发出但还没收到回应的心跳数
    public final AtomicInteger missed = new AtomicInteger();
    public ScheduledFuture<?> future;

    public KeepAlive(ConnectionManager connectionManager, ActionDispatch actionDispatch) {
        this.connectionManager = connectionManager;
        this.options = connectionManager.getOptions();
        connectionManager.addActionListener(this);
    }

    public void setOptions(SocketOptions options) {
        this.options = options;
    }

    public void setHeart(byte[] heart, HeartListener listener) {
        this.heart = heart;
        this.heartListener = listener;
    }

    public boolean isHeartbeat(SocketReadData data) {
        // False when no listener is set, so SocketReceiver then treats heartbeats as ordinary
        // data.
        return heartListener != null && heartListener.isServerHeartbeat(data);
    }

    /**
     * 第一次心跳等一个间隔再发
     */
    public synchronized void start() {
        // Stopping first keeps a repeated connect success from leaving two schedules running.
        stop();
        missed.set(0);
        // Read at each start, so a changed interval takes effect on the next connection; it is
        // used both as the first delay and as the period.
        long interval = options.getHeartbeatInterval();
        future = AppExecutors.getInstance().scheduledExecutor()
                .scheduleAtFixedRate(this::beat, interval, interval, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (future != null) {
            // false lets a beat already running finish.
            future.cancel(false);
            future = null;
        }
    }

    public final void beat() {
        // Without heart data, ticks neither send nor count, so no timeout disconnect can occur.
        if (heart == null) return;
        // With maxRetries 0 the first tick disconnects without sending anything.
        if (missed.getAndIncrement() >= options.getMaxRetries()) {
            LogTool.w("aw_socket", "心跳超时，断开重连");
            // Stopped before disconnecting so no further ticks fire during reconnection.
            stop();
            connectionManager.disconnect(true);
            return;
        }
        connectionManager.send(heart);
    }

    @Override
    public void onSocketConnSuccess(SocketAddress address) {
        start();
    }

    @Override
    public void onSocketConnFail(SocketAddress address, boolean isNeedReconnect) {
        stop();
    }

    @Override
    public void onSocketDisconnect(SocketAddress address, boolean isNeedReconnect) {
        stop();
    }

    @Override
    public void onSocketResponse(SocketAddress address, SocketReadData data) {
        if (isHeartbeat(data)) missed.set(0);
    }
}
