package iptv.debug;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.io.stream.StreamFactory;

/**
 * With the socket logger on (DebugLog.socketEnabled) each log line goes through
 * RemoteLogger and SocketLogTask to the address DebugLog.remoteLogAddress names, here a local
 * ServerSocket: one connection per line, the line written as UTF with its "0"/"1" flag and marker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteDebugLogTest {

    private ServerSocket listener;
    /**
     * JUnit builds a new instance per test, so this runs before setUp replaces the address;
     * tearDown restores it and the first test checks it.
     */
    private final String defaultAddress = DebugLog.remoteLogAddress;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the listener binds to loopback only.
        listener = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // accept throws after 30 s instead of hanging when no line arrives.
        listener.setSoTimeout(30000);
        DebugLog.remoteLogAddress = "127.0.0.1:" + listener.getLocalPort();
        DebugLog.socketEnabled = true;
    }

    @After
    public void tearDown() throws Exception {
        // These switches are static and outlive the test; left on, later tests would log to a
        // closed port.
        DebugLog.socketEnabled = false;
        DebugLog.overlayEnabled = false;
        DebugLog.remoteLogAddress = defaultAddress;
        listener.close();
    }

    private String receive() throws Exception {
        // Each call accepts a new connection and reads one UTF string, matching one connection per
        // line.
        try (Socket socket = listener.accept()) {
            return new DataInputStream(socket.getInputStream()).readUTF();
        }
    }

    @Test
    public void linesReachTheLogServer() throws Exception {
        assertEquals("127.0.0.1:9966", defaultAddress);

        DebugLog.logMessage("hello");
        // Plain and tagged lines carry flag "0"; an exception carries "1" followed by its toString
        // text.
        assertEquals("0sb250hello", receive());

        DebugLog.logTagged("net", "返回=ok");
        // The tag and the text are joined by ":", and the non-ASCII text has to survive the UTF
        // write and read.
        assertEquals("0sb250net:返回=ok", receive());

        DebugLog.logException(new IllegalStateException("boom"));
        assertEquals("1sb250java.lang.IllegalStateException: boom", receive());
    }

    @Test
    public void httpAddressesOpenForWriting() throws Exception {
        // StreamFactory hands an http address to UrlConnectionSink, whose stream takes a body
        try (OutputStream out = StreamFactory.openOutputStream("http://127.0.0.1:" + listener.getLocalPort() + "/log")) {
            // The test passes when opening, writing and closing throw nothing; nothing checks what
            // the listener gets.
            out.write("hello".getBytes("UTF-8"));
        }
    }

    /** The on-screen buffer (DebugLog.overlayEnabled) holds 20 lines, the newest first. */
    @Test
    public void messagesLongerThanTheScreenBufferKeepTheirLastLines() {
        // With the socket off, this test opens no connections that receive() never accepts.
        DebugLog.socketEnabled = false;
        DebugLog.overlayEnabled = true;
        // Clears lines left by earlier messages, so the indexes below start fresh.
        DebugLog.resetLines();
        StringBuilder text = new StringBuilder("line0");
        for (int i = 1; i < 25; i++) {
            text.append("\nline").append(i);
        }
        DebugLog.logMessage(text.toString());
        // Twenty-five lines go into 20 slots: line24 lands at slot 0, line5 at slot 19, and
        // line0..line4 are dropped.
        assertEquals("line24", DebugLog.lines[0]);
        assertEquals("line5", DebugLog.lines[19]);

        // After logRaw the next message is joined onto the last line
        DebugLog.logRaw("raw");
        DebugLog.logMessage(text.toString());
        // With or without the join onto "raw", the newest 20 lines are still line24 down to line5.
        assertEquals("line24", DebugLog.lines[0]);
        assertEquals("line5", DebugLog.lines[19]);
    }
}
