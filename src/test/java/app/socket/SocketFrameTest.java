package app.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.SocketUtils;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SocketFrameTest {

    /** 读取方的做法：先读 14 字节头，按头里的长度读消息体 */
    private static SocketReadData read(byte[] frame) {
        SocketMessageLengthProtocol protocol = new SocketMessageLengthProtocol();
        byte[] header = Arrays.copyOf(frame, protocol.getHeaderLength());
        int bodyLength = protocol.getBodyLength(header, ByteOrder.BIG_ENDIAN);
        SocketReadData data = new SocketReadData();
        data.setHeaderData(header);
        data.setBodyData(Arrays.copyOfRange(frame, header.length, header.length + bodyLength));
        return data;
    }

    private static SocketMessageProtocol parse(SocketReadData data) {
        return SocketUtils.parseMsgProtocol(SocketUtils.concatBytes(data.getHeaderData(), data.getBodyBytes()));
    }

    @Test
    public void requestFrameParsesBackToTheSameMessage() {
        int clientId = SocketUtils.byteArrayToInt(new byte[]{0, 0, 0, 18});
        String body = "{\"app_id\":\"1\",\"data\":\"用户数据\"}";
        byte[] frame = new SocketMessageEnums.GetUserGameMsg(clientId, body).pack();
        byte[] plain = body.getBytes(StandardCharsets.UTF_8);
        assertEquals(14 + plain.length, frame.length);

        SocketReadData data = read(frame);
        assertEquals("10086", new MsgIdParser().parseMsgId(data));
        SocketMessageProtocol parsed = parse(data);
        assertEquals(205, parsed.cmd);
        assertEquals(clientId, parsed.getHeader());
        assertEquals(10086, parsed.getMsgId());
        assertEquals(body, new String(parsed.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void heartbeatIsAHeaderOnlyFrame() {
        byte[] frame = new SocketMessageEnums.HeartBeatMsg().pack();
        assertArrayEquals(new byte[]{0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, frame);
        SocketMessageProtocol parsed = parse(read(frame));
        assertEquals(100, parsed.cmd);
        assertEquals(0, parsed.getBody().length);
    }
}
