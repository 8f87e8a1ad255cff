/*
 * Turns connection events into listener calls on one background thread. dispatch puts an action
 * and its payload on an unbounded queue, and the daemon thread from start takes events in order
 * and calls deliver for each listener. A listener's RuntimeException is logged and the remaining
 * listeners still run. The address is read at delivery time, not at dispatch time.
 */
package socket.io;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.LogTool;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import socket.connection.ActionDispatch;
import socket.connection.SocketActionListener;

/**
 * 连接事件分发：事件入队，由一个分发线程按顺序交给各监听
 */
public class EventDispatcher implements ActionDispatch {

    public static final String ACTION_CONN_SUCCESS = "action_conn_success";
    public static final String ACTION_CONN_FAIL = "action_conn_fail";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";

    /**
     * Copy-on-write lets listeners be added or removed while the dispatch thread iterates; each
     * event sees a snapshot.
     */
    public final CopyOnWriteArrayList<SocketActionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Unbounded, so offer never fails; events queued before start are kept and delivered once the
     * thread runs.
     */
    public final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * volatile because the dispatch thread reads it; an event queued before setAddress reports the
     * new address.
     */
    public volatile SocketAddress address;
    public Thread dispatchThread;

    public final Runnable dispatchTask = () -> {
        while (true) {
            Object[] event;
            try {
                event = events.take();
            } catch (InterruptedException e) {
                // Interrupting the thread ends the loop and leaves any queued events for a later
                // start.
                return;
            }
            for (SocketActionListener listener : listeners) {
                try {
                    deliver(listener, (String) event[0], event[1]);
                } catch (RuntimeException e) {
                    LogTool.e("aw_socket", e);
                }
            }
        }
    };

    public EventDispatcher(SocketAddress address) {
        this.address = address;
    }

    public void addListener(SocketActionListener listener) {
        // Null is ignored, and addIfAbsent keeps a listener from being registered twice.
        if (listener != null) listeners.addIfAbsent(listener);
    }

    public void removeListener(SocketActionListener listener) {
        listeners.remove(listener);
    }

    public void setAddress(SocketAddress address) {
        this.address = address;
    }

    /**
     * 每次连接都会调用，线程已在运行时不再新建
     */
    public synchronized void start() {
        // If the previous thread has ended, a new one is created and continues with whatever is
        // left in the queue.
        if (dispatchThread != null && dispatchThread.isAlive()) return;
        dispatchThread = new Thread(dispatchTask, "dispatch thread");
        // Daemon, so the dispatch thread does not keep the process alive.
        dispatchThread.setDaemon(true);
        dispatchThread.start();
    }

    @Override
    public void dispatch(String action) {
        dispatch(action, null);
    }

    @Override
    public void dispatch(String action, Serializable data) {
        events.offer(new Object[]{action, data});
    }

    public final void deliver(SocketActionListener listener, String action, Object data) {
        switch (action) {
            case ACTION_CONN_SUCCESS:
                listener.onSocketConnSuccess(address);
                break;
            case ACTION_CONN_FAIL:
                // Boolean.TRUE.equals turns a null or non-Boolean payload into false.
                listener.onSocketConnFail(address, Boolean.TRUE.equals(data));
                break;
            case ACTION_DISCONNECTION:
                listener.onSocketDisconnect(address, Boolean.TRUE.equals(data));
                break;
            case ACTION_READ_COMPLETE:
                // A payload that is not SocketReadData throws ClassCastException, which the
                // dispatch loop logs; unknown actions match no case and are ignored.
                listener.onSocketResponse(address, (SocketReadData) data);
                break;
        }
    }
}
