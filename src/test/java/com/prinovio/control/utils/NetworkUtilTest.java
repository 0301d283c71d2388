/*
 * Runs NetworkUtil's Handler-based post, netPost, netGet, downloadFile, getNetworkType and stream
 * helpers against an HttpServer on a loopback port chosen at start. One handler picks the answer
 * by path, so a test reaches a success, a 500, a text body or a cut connection by its URL.
 * Robolectric's ConnectivityManager shadow supplies the active network.
 */
package com.prinovio.control.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Control NetworkUtil against a small HTTP server of this test on the loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /**
     * 3000 bytes whose last byte is 1, so a copy that stops short or loses the tail differs.
     */
    private static final byte[] FILE = new byte[3000];
    private static HttpServer sServer;
    private static String sBase;
    private final Context mApp = RuntimeEnvironment.getApplication();

    /** /echo answers the method, Content-Length and body; /fail a 500; /text a text/plain "hello"; /cut FILE, then drops; others "hello" or FILE. */
    @BeforeClass
    public static void startServer() throws IOException {
        FILE[2999] = 1;
        // Port 0 lets the system pick a free port, which is read back into sBase.
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body = ex.getRequestBody().readAllBytes();
                // /echo answers, for example, POST 4 ping for a 4-byte POST.
                byte[] answer = path.equals("/file") || path.equals("/cut") ? FILE : path.equals("/echo") ? (ex.getRequestMethod() + " "
                        + ex.getRequestHeaders().getFirst("Content-Length") + " " + new String(body)).getBytes() : "hello".getBytes();
                ex.getResponseHeaders().set("Content-Type", path.equals("/text") ? "text/plain" : "application/octet-stream");
                // For /cut, a length of 0 sends the body chunked with no set end. The exception
                // then ends the exchange without the last chunk, so the client gets a body that
                // stops early.
                ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, path.equals("/cut") ? 0 : answer.length);
                ex.getResponseBody().write(answer);
                if (path.equals("/cut")) {
                    ex.getResponseBody().flush();
                    throw new IOException("dropped");
                }
                ex.close();
            }
        });
        sServer.start();
        sBase = "http://localhost:" + sServer.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    @Test
    public void postReportsThroughHandler() {
        final List<Object> got = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + " " + msg.arg1 + " " + (msg.obj == null ? null : new String((byte[]) msg.obj)));
            }
        };
        // The last argument comes back as arg1, so 7 and 8 tell the two requests apart.
        new NetworkUtil(mApp, handler, sBase + "/echo", "ping".getBytes(), 7).post();
        new NetworkUtil(mApp, handler, sBase + "/fail", "ping".getBytes(), 8).post();
        // Idling the main looper delivers the messages posted to handler before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkUtil.NET_DONE + " 7 POST 4 ping", got.get(0));
        assertEquals(NetworkUtil.NET_ERROR + " 8 null", got.get(1));
    }

    @Test
    public void netPostAndNetGet() throws Exception {
        // netPost returns the body with a newline after each line, the same ending
        // inputStreamToString gives below.
        assertEquals("POST 4 ping\n", NetworkUtil.netPost(sBase + "/echo", "ping".getBytes()));
        // A 500 and a refused connection both give null.
        assertNull(NetworkUtil.netPost(sBase + "/fail", new byte[1]));
        // Binding and then closing a socket leaves a loopback port with nothing listening.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        assertNull(NetworkUtil.netPost("http://localhost:" + gone.getLocalPort() + "/", new byte[1]));
        // A GET carries no Content-Length (null) and no body, and comes back with no added
        // newline.
        assertEquals("GET null ", NetworkUtil.netGet(sBase + "/echo"));
        // On a 500, netGet throws where netPost returned null.
        assertThrows(IOException.class, () -> NetworkUtil.netGet(sBase + "/fail"));
    }

    @Test
    public void downloadFileKeepsApplicationBodies() throws Exception {
        // Only the octet-stream answers with status 200 are saved, under the given name in the
        // app's files dir; the text/plain answer and the 500 leave no file.
        NetworkUtil.downloadFile(mApp, sBase + "/file", "big");
        assertArrayEquals(FILE, Files.readAllBytes(mApp.getFileStreamPath("big").toPath()));
        NetworkUtil.downloadFile(mApp, sBase + "/small", "small");
        assertEquals("hello", new String(Files.readAllBytes(mApp.getFileStreamPath("small").toPath())));
        NetworkUtil.downloadFile(mApp, sBase + "/text", "text");
        NetworkUtil.downloadFile(mApp, sBase + "/fail", "fail");
        assertFalse(mApp.getFileStreamPath("text").exists() || mApp.getFileStreamPath("fail").exists());
        // a body cut short is an error
        assertThrows(IOException.class, () -> NetworkUtil.downloadFile(mApp, sBase + "/cut", "cut"));
    }

    @Test
    public void networkTypeAndStreams() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        // 1 for Wi-Fi, 0 for mobile, and -1 with no active network.
        assertEquals(1, NetworkUtil.getNetworkType(mApp));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(0, NetworkUtil.getNetworkType(mApp));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtil.getNetworkType(mApp));
        byte[] big = new byte[2500];
        big[2499] = 9;
        // A 2500-byte stream whose last byte is 9 must come back whole, through the last byte.
        assertArrayEquals(big, NetworkUtil.inputStreamToByte(new ByteArrayInputStream(big)));
        // CRLF becomes LF, and the last line gets a newline too.
        assertEquals("a\nb\n", NetworkUtil.inputStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));
    }
}
