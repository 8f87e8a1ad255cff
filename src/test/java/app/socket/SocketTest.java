/*
 * Integration tests that drive the SDK's long connection end to end through AwSDK calls. They
 * cover saving and fetching data, prop exchange, report delivery and resending, server pushes,
 * reconnects after write or close failures, and replacing the options. loginAndConnect stores a
 * logged-in user in MMKV, starts reporting, and waits until the connection's state is 2 and the
 * server has counted one more message 201, so each test begins on a live, settled connection.
 * socketServer.count, awaitCount, lastData and push are the probes the tests rely on.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.Kits;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialog.SplashAdDialog;
import app.sdk.LoginManager;
import app.sdk.SdkConfigLoader;
import app.socket2.SocketConnection;
import app.socket2.TcpSocketConnection;
import app.socket3.SocketWriter;
import script.ScriptCommand;
import socket.config.SocketOptions;
import socket.connection.SocketActionListener;
import testsupport.SdkTestBase;

/**
 * 长连接上的各项功能，经 AwSDK 调用，对端是 stubs 里的 SdkSocketServer（SdkTestBase 启动，每个测试是一次新进程）
 */
public class SocketTest extends SdkTestBase {

    @Before
    public void loginAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AwSDK.mApplication = app;
        MMKV.initialize(app);
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "u1";
        user.show_account = "u1";
        user.token = "t1";
        LoginManager.isLoggedIn = true;
        MMKVUtils.saveUserInfo(user);
        // The count is taken before connecting, so the wait below looks for a new 201 and not one
        // left from an earlier connection.
        int logins = socketServer.count(201);
        SocketReporter.startReporting();
        SocketManager.getInstance().context = app;
        // Each check returns null instead of false, which is the form await keeps polling on.
        await("connected", () -> ((SocketConnection) SocketManager.getInstance().getConnection()).state.get() == 2 ? true : null);
        // the login report that follows the connection is out, so a test's own message is the next one written
        assertTrue(socketServer.awaitCount(201, logins + 1, 5000));
    }

    @Test
    public void userGameDataIsSavedThenFetched() throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        // The fetch is sent right after the save, and the assertion relies on the server answering
        // it with the JSON that was just saved.
        AwSDK.getInstance().saveUserGameData("{\"level\":3}");
        AwSDK.getInstance().getUserGameData(got::set);
        await("answer", got::get);
        assertEquals("{\"level\":3}", got.get());
    }

    @Test
    public void gameConfigDataIsSavedThenFetched() throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        AwSDK.getInstance().saveGameConfigData("music", "off");
        AwSDK.getInstance().getGameConfigData("music", got::set);
        await("answer", got::get);
        assertEquals("off", got.get());
    }

    @Test
    public void exchangeGamePropSendsTheCodeAndTheAnswerReachesTheCallback() throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        AwSDK.getInstance().exchangeGameProp("GIFT7", got::set);
        await("answer", got::get);
        // Only the code that arrived under message 210 is checked; the callback's value only has
        // to arrive.
        assertEquals("GIFT7", socketServer.lastData.get(210));
    }

    @Test
    public void reportsAreKeptUntilAckedAndSentAgainAfterReconnect() throws Exception {
        // Enabled so that an ad report is sent alongside the game report.
        SdkConfigLoader.isClientAdReport = true;
        // With acks withheld, both reports stay in the MMKV socket data list, as the size-2 check
        // below confirms.
        socketServer.ackReports = false;
        int games = socketServer.count(202), ads = socketServer.count(203);
        GameReportData game = new GameReportData();
        game.reportType = "levelup";
        game.level = 2;
        AwSDK.getInstance().gameReport(game);
        AwSDK.getInstance().adReport(new AdReportData());
        assertTrue(socketServer.awaitCount(202, games + 1, 5000) && socketServer.awaitCount(203, ads + 1, 5000));
        assertEquals(2, MMKVUtils.getSocketDataList().size());

        socketServer.ackReports = true;
        // Dropping the connection with acks now on forces a reconnect. Each report must reach the
        // server a second time, and the acks must then empty the stored list.
        socketServer.dropConnections();
        assertTrue(socketServer.awaitCount(202, games + 2, 10000) && socketServer.awaitCount(203, ads + 2, 10000));
        await("acked reports cleared", () -> Kits.Empty.check(MMKVUtils.getSocketDataList()) ? true : null);
    }

    @Test
    public void pushedGameMessageReachesTheIssuedListener() throws Exception {
        AtomicReference<String> got = new AtomicReference<>();
        AwSDK.getInstance().setGameIssuedListener(got::set);
        socketServer.push(211, "{\"mail\":1}");
        await("answer", got::get);
        assertEquals("{\"mail\":1}", got.get());
    }

    @Test
    public void kickOffPushLogsTheUserOut() throws Exception {
        SplashAdDialog.splashLoaded = true;
        // The kick-off push carries an empty body; the test expects a logout, an emptied token and
        // the kick hint toast.
        socketServer.push(212, "");
        await("logout", () -> !LoginManager.isLoggedIn ? true : null);
        assertEquals("", MMKVUtils.getToken());
        assertEquals(ResourceUtil.getString("aw_kick_user_off_hint"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedNoticeReachesTheRollMessageView() throws Exception {
        socketServer.push(300, "[{\"notice_id\":7,\"is_close\":0,\"content\":\"hi\",\"jump_url\":\"\"}]");
        // The wait is for notice_id 7 in the static list, and the check then reads the last entry,
        // so the pushed notice is expected to be appended at the end.
        await("pushed notice", () -> RollMsgView.pushNoticeList.stream().anyMatch(n -> n.notice_id == 7) ? true : null);
        assertEquals("hi", RollMsgView.pushNoticeList.get(RollMsgView.pushNoticeList.size() - 1).content);
    }

    @Test
    public void aPacketSentWhenTheConnectionComesUpGoesOut() throws Exception {
        int beats = socketServer.count(100);
        // This listener sends a message from inside the connect-success callback that follows the
        // drop. The server must receive it, so sending during that callback has to work.
        SocketManager.getInstance().getConnection().addActionListener(new SocketActionListener() {
            @Override
            public void onSocketConnSuccess(SocketAddress address) {
                SocketManager.getInstance().send(new SocketMessageEnums.HeartBeatMsg().pack());
            }
        });
        socketServer.dropConnections();
        assertTrue(socketServer.awaitCount(100, beats + 1, 5000));
    }

    @Test
    public void aMessageWhoseWriteFailsIsSentAfterTheReconnect() throws Exception {
        // Replacing the writer's stream makes every write throw. The save must therefore fail,
        // trigger a reconnect and still reach the server as message 204 on the new connection.
        SocketConnection connection = (SocketConnection) SocketManager.getInstance().getConnection();
        ((SocketWriter) connection.session.writer).outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("connection dropped");
            }
        };
        AwSDK.getInstance().saveUserGameData("{\"level\":4}");
        await("saved after the reconnect", () -> "{\"level\":4}".equals(socketServer.lastData.get(204)) ? true : null);
    }

    @Test
    public void aFailedCloseStillEndsTheDisconnectAndTheConnectionComesBack() throws Exception {
        TcpSocketConnection connection = (TcpSocketConnection) SocketManager.getInstance().getConnection();
        // A socket whose close always throws; the disconnect must still finish, the socket must be
        // replaced and the state must return to 2.
        Socket failingClose = new Socket() {
            @Override
            public synchronized void close() throws IOException {
                throw new IOException("close failed");
            }
        };
        connection.socket = failingClose;
        socketServer.dropConnections();
        await("reconnected", () -> connection.socket != failingClose && connection.state.get() == 2 ? true : null);
    }

    @Test
    public void optionsWithoutAReconnectPolicyAreTakenAndADisconnectAskingToReconnectEnds() throws Exception {
        SocketConnection connection = (SocketConnection) SocketManager.getInstance().getConnection();
        SocketOptions options = new SocketOptions.Builder()
                .setRemoteAddress(new SocketAddress(SocketManager.host, 8041))
                .setMsgIdParser(new MsgIdParser())
                .setReaderProtocol(new SocketMessageLengthProtocol())
                .build();
        // The policy is cleared after build so the connection runs with no reconnect policy at
        // all.
        options.reconnectPolicy = null;
        connection.setOptions(options);
        // Although the disconnect asks for a reconnect, without a policy the state must settle at
        // 0.
        connection.disconnect(true);
        await("disconnected", () -> connection.state.get() == 0 ? true : null);
    }

    @Test
    public void aCommandWithoutArgumentsIsNoTidCommand() throws Exception {
        // A command object that has only a name parses to one command, and handleTid must accept
        // it without throwing.
        List<ScriptCommand> commands = ScriptCommand.parseCommands(new JSONObject("{\"name\":\"update\"}"));
        assertEquals(1, commands.size());
        ScriptCommand.handleTid(commands.get(0));
    }
}
