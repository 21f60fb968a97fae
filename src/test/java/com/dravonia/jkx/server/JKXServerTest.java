/*
 * Tests the JKXServer client against a ServerSocket that the test opens and drives as the peer.
 * The test reads the client's frames and writes replies in the same framing: a 4-byte
 * little-endian length that counts itself, then the body. Each test starts and ends with reset,
 * which removes the server listeners, disconnects and drops pending requests, so the shared
 * instance carries nothing across tests. connect must run before readFrame, send or sync, because
 * they use the accepted peer socket. events records listener callbacks in order and is compared as
 * a string. sync sends a 9/9 frame that the test itself listens for, so once it is seen every
 * earlier peer frame has been handled on the main thread.
 */
package com.dravonia.jkx.server;

import android.app.Application;

import com.dravonia.jkx.server.serverconfig.CodeTableConfig;
import com.dravonia.jkx.server.serverconfig.ConfigBase;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.StockTitleConfig;
import com.dravonia.jkx.server.x01.LoginRequest;
import com.dravonia.jkx.server.x01.SmsCodeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.server.WireFormatTest.bytes;
import static com.dravonia.jkx.server.WireFormatTest.le;
import static com.dravonia.jkx.server.WireFormatTest.zblock;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JKXServer against a tiny peer on this machine: framing, reply matching, notifications, heartbeat, config pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JKXServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JKXServer.instance() is shared by every test, which is why both setUp and tearDown reset it.
     */
    private JKXServer server = JKXServer.instance();
    private ServerSocket listen;
    private Socket peer;
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback is recorded as a string so the order of events can be compared through
     * toString.
     */
    private final JKXServer.JKXServerListener recorder = new JKXServer.JKXServerListener() {
        public void onServerConnected(JKXServer s) { events.add("connected"); }
        public void onServerDisconnected(JKXServer s) { events.add("disconnected"); }
        public void onServerLogin(JKXServer s, int code, String text) { events.add("login " + code + " " + text); }
    };

    private final SmsCodeRequest.SmsCodeRequestListener smsListener = new SmsCodeRequest.SmsCodeRequestListener() {
        public void onSmsCodeSent(SmsCodeRequest r) { events.add(r.reqPhoneNumber + " " + r.repResult); }
        public void onRequestError(RequestBase r) { events.add(((SmsCodeRequest) r).reqPhoneNumber + " error " + r.errorCode); }
    };

    @Before
    public void setUp() throws IOException {
        reset();
        // Port 0 picks a free port, which connect reads back with getLocalPort.
        listen = new ServerSocket(0, 5, InetAddress.getByName("login-server.example"));
    }

    @After
    public void tearDown() throws IOException {
        reset();
        listen.close();
        if (peer != null) peer.close();
    }

    private void reset() {
        server.removeAllServerListenerWithout(null);
        server.disconnect();
        server.removeAllRequest();
    }

    private void connect() throws IOException {
        server.addServerListener(recorder);
        server.connectToServer("login-server.example", listen.getLocalPort());
        peer = listen.accept();
        // A 10 s read timeout keeps a missing frame from blocking the test forever.
        peer.setSoTimeout(10000);
        idleUntil("the connection", server::isConnected);
    }

    /** Idles the main looper until the client's next frame arrives, then reads it. */
    private byte[] readFrame() throws IOException {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // available() is polled instead of blocking on a read, so idleUntil can run the main
        // looper between checks.
        idleUntil("the next frame", () -> {
            try { return in.available() > 0; } catch (IOException e) { throw new RuntimeException(e); }
        });
        byte[] head = new byte[4];
        in.readFully(head);
        // The length counts its own four bytes, so the body is the length minus 4; for example,
        // the 23-byte init frame has a 19-byte body.
        byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt() - 4];
        in.readFully(body);
        return body;
    }

    private void send(Object... parts) throws IOException {
        byte[] body = bytes(parts);
        // Frames written outward use the same framing: the body length plus 4 as a little-endian
        // int, then the body.
        peer.getOutputStream().write(bytes(le(body.length + 4), body));
    }

    /** Everything the peer sent before has been handled on the main thread. */
    private void sync() throws IOException {
        final boolean[] seen = {false};
        // The 9/9 listener is registered before the frame is sent, so the reply can't arrive
        // unheard.
        server.addServerNotification((byte) 9, (byte) 9, data -> seen[0] = true);
        send(9, 9);
        idleUntil("the peer's frames handled", () -> seen[0]);
    }

    private SmsCodeRequest sms(String phone) {
        SmsCodeRequest request = new SmsCodeRequest(smsListener);
        request.reqRealm = "realm";
        request.reqPhoneNumber = phone;
        server.sendRequest(request);
        return request;
    }

    @Test
    public void loginHandshakeThenHeartbeatEchoKeepsTheConnection() throws IOException {
        connect();
        // login returns straight away; the handshake then runs over the frames read and sent
        // below.
        assertTrue(server.login("13800000001", "123456", "realm"));
        // 4-byte little-endian length counting itself, then type, content, payload
        byte[] init = new byte[23];
        new DataInputStream(peer.getInputStream()).readFully(init);
        // The first login frame is type 1, content 1, carrying the realm and the user name, each
        // followed by a 0 byte.
        assertArrayEquals(bytes(le(23), 1, 1, "realm", 0, "13800000001"), init);
        send(1, 1, "realm", 0, "13800000001", 0, "NONCE123");
        // the digest of user:password:nonce, then the last field empty: no password on the wire
        assertArrayEquals(bytes(1, 2, "realm", 0, "13800000001", 0,
                LoginRequest.getMD5(bytes("13800000001:123456:NONCE123")), 0), readFrame());
        // The reply ends with result code 0, and the listener hears code 0 together with the nonce
        // sent earlier.
        send(1, 2, "realm", 0, "13800000001", 0, 0);
        idleUntil("login 0", () -> events.contains("login 0 NONCE123"));
        // After 10 s of idling, the client sends heartbeat 5/1 with the counter "0".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertArrayEquals(bytes(5, 1, "0"), readFrame());
        // Echoing 5/1 keeps the link open, and the next heartbeat carries "1".
        send(5, 1);
        sync();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertArrayEquals(bytes(5, 1, "1"), readFrame());
        assertTrue(server.isConnected());
        // no echo within 10 s: disconnected
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(server.isConnected());
        assertTrue(events.contains("disconnected"));
    }

    @Test
    public void replyGoesToFirstWaitingRequestOthersToNotificationListeners() throws IOException {
        connect();
        List<String> notified = new ArrayList<>();
        server.addServerNotification((byte) 1, (byte) 4, data -> notified.add("1/4 " + data.readString()));
        server.addServerNotification((byte) 9, (byte) 1, data -> notified.add("a " + data.readString()));
        server.addServerNotification((byte) 9, (byte) 1, data -> notified.add("b " + data.readString()));
        sms("p1");
        // The cancelled request is skipped when replies are matched.
        sms("p2").cancel();
        sms("p3");

        // Replies go to waiting requests of the same type and content, in send order: 1 goes to
        // p1, 2 goes to p3, and 3, with no request left, goes to the 1/4 notification listener.
        send(1, 4, "realm", 0, "p", 0, 1);
        send(1, 4, "realm", 0, "p", 0, 2);
        send(1, 4, "realm", 0, "p", 0, 3);
        send(9); // a one-byte frame leaves the receive thread running
        send(9, 1, "x", 0);
        sync();
        assertEquals("[connected, p1 1, p3 2]", events.toString());
        // each listener reads the payload from its start
        assertEquals("[1/4 realm, a x, b x]", notified.toString());
    }

    @Test
    public void listenerRemovingItselfAndOnlyTheCurrentReceiveThreadEnding() throws IOException {
        server.addServerListener(new JKXServer.JKXServerListener() {
            // The listener removes itself inside its own callback, yet recorder, added after it,
            // is still called; it logs first because it was added first.
            public void onServerConnected(JKXServer s) { s.removeServerListener(this); events.add("once"); }
            public void onServerDisconnected(JKXServer s) { }
            public void onServerLogin(JKXServer s, int code, String text) { }
        });
        connect();
        assertEquals("[once, connected]", events.toString());

        // an old receive thread ending (disconnect then connect) leaves the new connection alone
        server.onReceiveDataFinished(new ReceiveDataThread(null, server));
        assertTrue(server.isConnected());
        // Closing the peer's socket ends the receive thread and disconnects the client.
        peer.close();
        idleUntil("the disconnect", () -> !server.isConnected());

        // a request that can't be written reports -1 on the main thread
        sms("p4");
        // The error callback carries errorCode -1.
        idleUntil("error -1", () -> events.contains("p4 error -1"));
        // a failed connect reaches the listeners as login code -1
        int port = listen.getLocalPort();
        // Closing the listening socket makes the reconnect to the same port fail.
        listen.close();
        server.connectToServer("login-server.example", port);
        idleUntil("login -1", () -> events.contains("login -1 "));
    }

    @Test
    public void configFilesArriveParsedAndCached() throws IOException {
        ServerConfig config = ServerConfig.sharedInstance();
        File dir = tmp.newFolder();
        // A fresh temporary folder as the private path means no cached config from another run can
        // be found.
        config.setPrivatePath(dir.getPath());
        List<ConfigBase> got = new ArrayList<>();
        ServerConfig.ServerConfigListener once = new ServerConfig.ServerConfigListener() {
            // once removes itself while being notified; all, which was added after it, must still
            // be called.
            public void onServerConfigFetched(String name, ConfigBase c) { config.removeListener(this); got.add(c); }
        };
        ServerConfig.ServerConfigListener all = (name, c) -> got.add(c);
        config.addListener(once);
        config.addListener(all);
        connect();
        try {
            // The name is sent uppercased, with "-1" in place of a CRC because nothing is cached
            // yet.
            assertTrue(config.requestServerConfig("t9.tle", 3));
            assertArrayEquals(bytes(6, 3, "T9.TLE", 0, "-1"), readFrame());
            // The reply holds the name, then 1 and the file contents built with zblock: two title
            // lines.
            send(6, 3, "T9.TLE", 0, 1, zblock(bytes("名称,1,0\n最新,3,8\n")));
            // the listener after one that removed itself hears it too
            idleUntil("the title file", () -> got.size() == 2);
            assertEquals("T9.TLE", got.get(1).configName);
            assertEquals(2, ((StockTitleConfig) got.get(1)).titleItemList.size());

            // now cached: asked with its CRC, and an empty reply is served from the cache
            config.requestServerConfig("T9.TLE", 3);
            assertFalse(new String(readFrame()).endsWith("-1"));
            // A reply of 0 carries no file, so the cached copy is parsed and delivered; only all
            // hears it, because once has left.
            send(6, 3, "T9.TLE", 0, 0);
            idleUntil("the cached title file", () -> got.size() == 3);
            assertEquals("最新", ((StockTitleConfig) got.get(2)).titleItemList.get(1).titleName);
        } finally {
            config.removeListener(all);
        }

        // code table: numbered by position
        byte[] table = bytes("AU", 0, "黄金", 0, "AG", 0, "白银", 0);
        // parseConfigData is called directly, with no server, on code and name pairs of
        // 0-terminated strings.
        CodeTableConfig codes = new CodeTableConfig();
        codes.parseConfigData(table);
        // AG is the second pair and gets number 1, so numbering starts at 0.
        assertEquals(Integer.valueOf(1), codes.codeTableMap.get("AG"));
        // The display name is the second string of each pair.
        assertEquals("黄金", codes.allStockInfoList.get(0).stockDisplayName);
    }
}
