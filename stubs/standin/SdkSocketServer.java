/*
 * A daemon accept thread polls accept() with a one-second timeout, so it can notice closed or the
 * lifetime deadline, and starts one daemon thread per client. Each client thread reads frames
 * until the socket fails or is closed. All threads share the concurrent maps and counters, which
 * tests read through count and awaitCount. send locks on the socket so that replies and pushes
 * never interleave. push reuses clientHeader, which is the header of the most recent non-heartbeat
 * request, so a push before any such request carries header 0.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the SDK's long-connection (socket) server, on 127.0.0.1:8041 only.
 * Frames: 14-byte big-endian header (cmd:short, header:int, msgId:int, bodyLength:int) + body;
 * the body is XOR-ed byte by byte with header bytes 2 and 3 in turn (the same operation encodes
 * and decodes). Requests carry {"app_id","openid","token","data"} JSON.
 * It answers heartbeats (100), keeps what 204/206 save and returns it for 205/207, answers
 * 208/209/210 and acks 202/203 by their msgId. Tests can push 300/211/212, read the frame count
 * per cmd, turn report acks off and drop the connections. It closes itself after 10 minutes.
 */
public class SdkSocketServer {

    public static final int PORT = 8041;
    public static final long MAX_LIFETIME_MILLIS = 10 * 60 * 1000;

    public final ServerSocket serverSocket;
    public final CopyOnWriteArrayList<Socket> clients = new CopyOnWriteArrayList<>();
    public final Map<Integer, AtomicInteger> counts = new ConcurrentHashMap<>();
    public final Map<Integer, String> lastData = new ConcurrentHashMap<>();
    public final Map<String, String> gameConfig = new ConcurrentHashMap<>();
    public final Map<String, String> userGameData = new ConcurrentHashMap<>();
    public volatile boolean ackReports = true;
    public volatile int clientHeader;
    public volatile boolean closed;
    private final Thread acceptThread;

    public SdkSocketServer() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        acceptThread = new Thread(this::acceptLoop, "sdk-socket-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public static SdkSocketServer start() throws IOException {
        return new SdkSocketServer();
    }

    private void acceptLoop() {
        long deadline = System.currentTimeMillis() + MAX_LIFETIME_MILLIS;
        try {
            serverSocket.setSoTimeout(1000);
        } catch (IOException ignored) {
        }
        while (!closed && System.currentTimeMillis() < deadline) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "sdk-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (java.net.SocketTimeoutException ignored) {
            } catch (IOException e) {
                break;
            }
        }
        close();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (!closed) {
                byte[] head = new byte[14];
                in.readFully(head);
                ByteBuffer bb = ByteBuffer.wrap(head);
                short cmd = bb.getShort();
                int header = bb.getInt();
                int msgId = bb.getInt();
                int length = bb.getInt();
                byte[] body = new byte[length];
                in.readFully(body);
                String text = new String(xor(body, head[4], head[5]), StandardCharsets.UTF_8);
                handle(client, cmd, header, msgId, text);
            }
        } catch (IOException ignored) {
            // 客户端断开或被主动断开
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket client, short cmd, int header, int msgId, String text) throws IOException {
        counts.computeIfAbsent((int) cmd, k -> new AtomicInteger()).incrementAndGet();
        if (cmd == 100) {
            send(client, 100, 0, 0, "");
            return;
        }
        clientHeader = header;
        String data = text;
        String openid = "";
        if (text.startsWith("{")) {
            JSONObject request = JSON.parseObject(text);
            if (request.containsKey("data")) data = request.getString("data");
            if (request.getString("openid") != null) openid = request.getString("openid");
        }
        lastData.put((int) cmd, data);
        switch (cmd) {
            case 202:
            case 203:
                if (ackReports) send(client, cmd, header, msgId, "{\"code\":0}");
                break;
            case 204:
                userGameData.put(openid, data);
                break;
            case 205:
                send(client, cmd, header, msgId, userGameData.getOrDefault(openid, ""));
                break;
            case 206: {
                JSONObject config = JSON.parseObject(data);
                gameConfig.put(config.getString("key"), config.getString("value"));
                break;
            }
            case 207: {
                String value = gameConfig.get(JSON.parseObject(data).getString("key"));
                send(client, cmd, header, msgId, value == null ? "" : value);
                break;
            }
            case 208:
            case 209:
                send(client, cmd, header, msgId, "{\"code\":0}");
                break;
            case 210: {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("prop_code", data);
                send(client, cmd, header, msgId, result.toJSONString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * 向所有已连接的客户端推送（300 公告、211 游戏下发、212 踢下线），msgId 为 0
     */
    public void push(int cmd, String body) throws IOException {
        for (Socket client : clients) {
            send(client, cmd, clientHeader, 0, body);
        }
    }

    private void send(Socket client, int cmd, int header, int msgId, String body) throws IOException {
        byte[] head = ByteBuffer.allocate(4).putInt(header).array();
        byte[] encoded = xor(body.getBytes(StandardCharsets.UTF_8), head[2], head[3]);
        ByteBuffer frame = ByteBuffer.allocate(14 + encoded.length);
        frame.putShort((short) cmd).putInt(header).putInt(msgId).putInt(encoded.length).put(encoded);
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(frame.array());
            out.flush();
        }
    }

    private static byte[] xor(byte[] body, byte key1, byte key2) {
        byte[] result = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            result[i] = (byte) (body[i] ^ (i % 2 == 0 ? key1 : key2));
        }
        return result;
    }

    public int count(int cmd) {
        AtomicInteger n = counts.get(cmd);
        return n == null ? 0 : n.get();
    }

    /**
     * 等到某 cmd 收到至少 n 帧，超时返回 false
     */
    public boolean awaitCount(int cmd, int n, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (count(cmd) < n) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    public boolean awaitClient(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (clients.isEmpty()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * 断开所有客户端连接（用于测试重连后的补发）
     */
    public void dropConnections() {
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    public void close() {
        closed = true;
        dropConnections();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        // the port is free only once the accept thread has left accept()
        if (Thread.currentThread() != acceptThread) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
