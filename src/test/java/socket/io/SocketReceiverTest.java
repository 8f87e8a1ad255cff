package socket.io;

import static org.junit.Assert.assertSame;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.socket.MsgIdParser;
import app.socket2.TcpSocketConnection;
import socket.config.SocketOptions;
import socket.message.SocketMessageAdapter;

@RunWith(RobolectricTestRunner.class)
public class SocketReceiverTest {

    @Test
    public void replyArrivingBeforeItsCallbackIsStillDelivered() {
        TcpSocketConnection connection = new TcpSocketConnection(new SocketAddress("127.0.0.1", 8041));
        connection.setOptions(new SocketOptions.Builder().setMsgIdFactory(new MsgIdParser()).build());
        SocketReceiver receiver = new SocketReceiver(connection);
        SocketReadData reply = new SocketReadData();
        reply.setHeaderData(ByteBuffer.allocate(14).putShort((short) 205).putInt(18).putInt(10086).putInt(0).array());
        reply.setBodyData(new byte[0]);

        receiver.onSocketResponse(null, reply);
        AtomicReference<SocketReadData> got = new AtomicReference<>();
        receiver.setCallback(new SocketMessageAdapter(10086) {
            @Override
            public void onRead(SocketReadData data) {
                got.set(data);
            }
        });
        assertSame(reply, got.get());
    }
}
