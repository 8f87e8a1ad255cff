/*
 * Listens to a ConnectionManager's socket events and schedules a new connect after any failure or
 * disconnect that asks for one, waiting one second longer for each consecutive attempt. attach
 * registers it as a listener, and stop removes it and cancels any pending retry. A successful
 * connection resets the attempt count. Once maxRetries consecutive attempts have run, it moves the
 * manager to the address's backup and counts again from zero, or stops retrying when there is no
 * backup.
 */
package socket.reconnect;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import socket.connection.ConnectionManager;
import socket.connection.SocketActionListener;

/**
 * 重连管理：连接失败或需要重连的断开后，隔一段时间重新连接，
 * 连续失败 maxRetries 次后换备用地址（有的话），否则停止
 */
public class ReconnectPolicy implements SocketActionListener {

    public ConnectionManager connectionManager;
    // 连续失败次数，连接成功后清零；connect 会重新 attach，所以不在 attach/stop 里清零
    public int attempts;
    /**
     * True from the moment a retry is scheduled until the scheduled task starts running; it is
     * volatile because isReconnecting reads it from other threads.
     */
    public volatile boolean reconnecting;
    public volatile ScheduledFuture<?> future;

    public synchronized void attach(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        connectionManager.addActionListener(this);
    }

    public synchronized void stop() {
        if (connectionManager != null) {
            connectionManager.removeActionListener(this);
        }
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        reconnecting = false;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    @Override
    public void onSocketConnSuccess(SocketAddress address) {
        attempts = 0;
        reconnecting = false;
    }

    @Override
    public void onSocketConnFail(SocketAddress address, boolean isNeedReconnect) {
        if (isNeedReconnect) reconnect(address);
    }

    @Override
    public void onSocketDisconnect(SocketAddress address, boolean isNeedReconnect) {
        if (isNeedReconnect) reconnect(address);
    }

    // 事件都在分发线程上到达，这里不加锁，免得和 connect 的锁顺序相反
    public final void reconnect(SocketAddress address) {
        ConnectionManager cm = connectionManager;
        if (attempts >= cm.getOptions().getMaxRetries()) {
            SocketAddress backup = address == null ? null : address.getBackupAddress();
            if (backup == null) {
                LogTool.e("aw_socket", "重连次数用完，停止重连");
                reconnecting = false;
                return;
            }
            // 换到备用地址，重新计数
            attempts = 0;
            cm.setAddress(backup);
        }
        attempts++;
        reconnecting = true;
        // Linear backoff: the first retry waits 1000 ms and the third waits 3000 ms. After a
        // switch to the backup address the count restarts, so the next wait drops back to 1000 ms.
        long delay = 1000L * attempts;
        future = AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
            reconnecting = false;
            // The manager may have connected or been stopped while the task waited, so the retry
            // connects only if the manager still allows it.
            if (cm.canConnect()) {
                cm.connect();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
