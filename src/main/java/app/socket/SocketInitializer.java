/*
 * Sets up the long-lived connection and its heartbeat. start builds the options (port 8041, the
 * header-based MsgIdParser, the length-prefixed reader protocol and a 10-second connect timeout)
 * and connects through the SocketManager singleton. startHeartbeat must run after start, because
 * SocketManager.setHeartListener silently returns when no connection exists yet.
 */
package app.socket;

import android.content.Context;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.util.LogTool;

import java.nio.ByteBuffer;

import socket.config.SocketOptions;

/**
 * 处理socket连接相关初始化操作
 */
public class SocketInitializer {
    public static void start(Context context) {
        // The host comes from the mutable static SocketManager.host, so the value set there before
        // start is the one used.
        LogTool.d("aw_socket", SocketManager.host + ":8041");
        SocketOptions options = new SocketOptions.Builder()
                .setRemoteAddress(new SocketAddress(SocketManager.host, 8041))
                .setMsgIdParser(new MsgIdParser())
                .setReaderProtocol(new SocketMessageLengthProtocol())
                .setConnectTimeout(10 * 1000)
                .build();

        SocketManager.getInstance().setOptions(options).connect(context);
    }

    public static void startHeartbeat() {
        byte[] heartbeatMsg = new SocketMessageEnums.HeartBeatMsg().pack();
        SocketManager.getInstance().setHeartListener(heartbeatMsg, originReadData -> {
            // The ByteBuffer reads big-endian by default, so getShort takes the first two header
            // bytes as the command; a header shorter than two bytes makes getShort throw.
            ByteBuffer headByteBuffer = ByteBuffer.wrap(originReadData.getHeaderData());
            // 头部 cmd 为 100 时是服务端返回的心跳数据
            if (headByteBuffer.getShort() == 100) {
               // True marks this read as the server's heartbeat reply, as the comment above
               // describes; any other command returns false.
               return true;
            }
            return false;
        });
    }
}
