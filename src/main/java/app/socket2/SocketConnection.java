/*
 * Runs one connection's lifecycle through an atomic state from 0 to 3, with subclasses supplying
 * doConnect and closeSocket. connect sets state 1, prepares the keep-alive and reconnect policy,
 * starts the dispatcher and runs connectTask on a thread pool. A successful subclass connect calls
 * onConnectSuccess, which starts the receiver and session workers and sets state 2. sendPacket
 * writes only in state 2. disconnect moves a connected manager to state 3 and tears it down on a
 * shared network executor, ending at state 0 with a disconnection event. setOptions passes new
 * options on to every worker that already exists.
 */
package app.socket2;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.socket.SocketManager;
import app.socket3.SocketSession;
import socket.io.EventDispatcher;
import socket.io.SocketReceiver;
import socket.keepalive.KeepAlive;
import socket.reconnect.ReconnectPolicy;
import socket.listener.AddressChangeListener;
import socket.connection.ConnectionManager;
import socket.connection.SocketActionListener;
import socket.config.SocketOptions;
import socket.message.SocketMessage;
import socket.message.SocketSender;

/**
 * socket连接管理抽象类
 */
public abstract class SocketConnection implements ConnectionManager{

    /**
     * Created lazily by connect, then shut down and set to null by doDisconnect, so each connect
     * after a disconnect gets a fresh pool.
     */
    public ExecutorService executor;
    public SocketSession session;
    public SocketReceiver receiver;
    public EventDispatcher eventDispatcher;
    /**
     * Created on the first connect and reused afterwards.
     */
    public KeepAlive keepAlive;
    /**
     * Taken from the options on each connect, and swapped by setOptions when the options carry a
     * different policy.
     */
    public ReconnectPolicy reconnectPolicy;
    public SocketOptions options;
    public SocketAddress address;
    // 连接状态：0 未连接，1 连接中，2 已连接，3 断开中
    public final AtomicInteger state = new AtomicInteger(0);
    public AddressChangeListener addressChangeListener;

    public SocketConnection(SocketAddress address) {
        this.address = address;
        this.eventDispatcher = new EventDispatcher(address);
    }

    @Override
    public void addActionListener(SocketActionListener listener) {
        eventDispatcher.addListener(listener);
    }

    @Override
    public void removeActionListener(SocketActionListener listener) {
        eventDispatcher.removeListener(listener);
    }

    @Override
    public synchronized ConnectionManager setOptions(SocketOptions options) {
        // Null options are ignored; the method returns this either way so calls can be chained.
        if (options == null) {
            return this;
        }
        this.options = options;
        if (session != null) {
            session.setSocketOptions(options);
        }
        if (keepAlive != null) {
            keepAlive.setOptions(options);
        }
        if (receiver != null) {
            receiver.setOptions(options);
        }
        // The swap happens only when a policy is already attached and the new options carry a
        // different one, compared with equals. If the new policy is null, the old one is stopped
        // and none is attached. If no policy was attached yet, connect picks one up from the
        // options.
        if (reconnectPolicy != null && !reconnectPolicy.equals(options.getReconnectPolicy())) {
            reconnectPolicy.stop();
            reconnectPolicy = options.getReconnectPolicy();
            if (reconnectPolicy != null) {
                reconnectPolicy.attach(this);
            }
        }
        return this;
    }

    @Override
    public SocketOptions getOptions() {
        return options;
    }

    public final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            try {
                doConnect();
            } catch (Exception e) {
                LogTool.v("aw_socket", "socket连接失败");
                state.set(0);
                eventDispatcher.dispatch(EventDispatcher.ACTION_CONN_FAIL, Boolean.TRUE);
            }
        }
    };

    public abstract void doConnect() throws Exception;

    @Override
    public synchronized void connect() {
        LogTool.v("aw_socket", "socket开始连接");
        // A missing IP is only logged; the connect attempt still goes ahead.
        if (address.getIp() == null) {
            LogTool.e("aw_socket", "请检查是否设置了IP地址");
        }
        // State 1 is set without checking the current state.
        state.set(1);
        if (keepAlive == null) {
            keepAlive = new KeepAlive(this, eventDispatcher);
        }
        // The old policy is stopped before it is replaced, so two policies are never attached at
        // once.
        if (reconnectPolicy != null) {
            reconnectPolicy.stop();
        }
        // Options must have been set before connect, because they are dereferenced here.
        this.reconnectPolicy = options.getReconnectPolicy();
        if (reconnectPolicy != null) {
            reconnectPolicy.attach(this);
        }

        if (eventDispatcher != null)
            this.eventDispatcher.start();

        // A pool shut down by an earlier disconnect is replaced here.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(connectTask);
    }

    /**
     * 释放资源
     */
    @Override
    public synchronized void disconnect(boolean isNeedReconnect) {
        // Only a connected manager (state 2) is torn down; in states 0, 1 and 3 the call does
        // nothing, so repeated calls queue no second teardown.
        if (state.get() != 2) {
            return;
        }
        // When a reconnect is requested and the policy is already reconnecting, the state stays 2
        // and nothing is torn down.
        if (isNeedReconnect && reconnectPolicy != null && reconnectPolicy.isReconnecting()) {
            // do nothing...
        } else {
            state.set(3);
            // State 3 is set before the teardown is queued, so sendPacket stops accepting data at
            // once while the socket is closed on another thread.
            AppExecutors.getInstance().networkIO().execute(() -> SocketConnection.this.doDisconnect(isNeedReconnect));
        }
    }

    private void doDisconnect(boolean isNeedReconnect) {
        try {
            if (session != null) {
                session.stop();
            }
            if (receiver != null) {
                receiver.stop();
            }
            if (executor != null && !executor.isShutdown()) {
                // shutdown accepts no new tasks but lets running ones finish; the null makes the
                // next connect build a new pool.
                executor.shutdown();
                executor = null;
            }
            closeSocket();
            LogTool.v("aw_socket", "关闭socket连接");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // State returns to 0 and the event goes out even when closeSocket throws, so the
            // manager can connect again.
            state.set(0);
            eventDispatcher.dispatch(EventDispatcher.ACTION_DISCONNECTION, Boolean.valueOf(isNeedReconnect));
        }
    }

    public void onConnectSuccess() {
        LogTool.v("aw_socket", "socket连接成功");
        // State becomes 2 once the workers run and before listeners hear of the connection, because
        // sendPacket drops data while state is not 2.
        initWorkers();
        state.set(2);
        eventDispatcher.dispatch(EventDispatcher.ACTION_CONN_SUCCESS);
    }

    public final void initWorkers() {
        // Receiver and session are created once and reused across reconnections.
        if (receiver == null) {
            receiver = new SocketReceiver(this);
        }
        if (session == null) {
            session = new SocketSession(this, eventDispatcher);
        }
        session.start();
        receiver.start();
        session.start();
    }

    @Override
    public synchronized void setAddress(SocketAddress address) {
        // A null address is ignored.
        if (address != null) {
            SocketAddress oldAddress = this.address;
            this.address = address;
            // The dispatcher learns the new address before the listener runs, so later events
            // carry it.
            if (eventDispatcher != null)
                eventDispatcher.setAddress(address);
            if (addressChangeListener != null) {
                // The listener runs while this connection's lock is held, so the registry's lock
                // is always taken second.
                addressChangeListener.onAddressChanged(this, oldAddress, address);
            }
        }
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    @Override
    public boolean canConnect() {
        // True only when the network is up and the state is 0; a manager that is connecting,
        // connected or disconnecting reports false.
        return Kits.isNetConnected(SocketManager.getInstance().getContext())
                && state.get() == 0;
    }

    public final ConnectionManager sendPacket(byte[] data) {
        // Data is dropped silently when there is no session or the state is not 2.
        if (session == null || state.get() != 2) {
            return this;
        }
        // When a reader protocol is configured, its pack frames the data before the write.
        if (options.getReaderProtocol() !=null)
            data = options.getReaderProtocol().pack(data);

        session.write(data);
        return this;
    }

    @Override
    public void setCallback(SocketMessage callBack) {
        // Before the first successful connection there is no receiver, so a callback set then is
        // not kept.
        if (receiver != null) {
            receiver.setCallback(callBack);
        }
    }

    @Override
    public synchronized void send(final byte[] data) {
        sendPacket(data);
    }

    @Override
    public synchronized ConnectionManager send(SocketSender packet) {
        return sendPacket(packet.pack());
    }

    @Override
    public KeepAlive getKeepAlive() {
        return keepAlive;
    }

    public abstract void closeSocket() throws IOException;

}
