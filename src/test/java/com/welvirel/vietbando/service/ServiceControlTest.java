/*
 * Runs the app's network tasks against a local com.sun HttpServer to check request signing, error
 * bodies and failed connections. start binds a free port and points the vietbando.services
 * property at it, so the tasks' requests reach it. tearDown stops the server and calls
 * WebServiceReplacement.start again. Each test runs a task with the shared listener, which puts
 * the Result or Exception into outcome[0], and waits until that is set. accepted and rfc6238
 * recompute TOTP codes from KEY to check the AppKey header.
 */
package com.welvirel.vietbando.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.TestUtil;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.otp.Totp;
import com.welvirel.vietbando.task.find_route.FindRouteTask;
import com.welvirel.vietbando.task.find_route.ParamsFindShortestPath;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.task.search.ParamsSearchNearBy;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.task.search.SearchNearByTask;
import com.welvirel.vietbando.widget.LoaderListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import webservice.WebServiceReplacement;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceControlTest {

    /** Base32 "JBSWY3DPEHPK3PXP" is the bytes "Hello!" DE AD BE EF. */
    private static final byte[] KEY = {'H', 'e', 'l', 'l', 'o', '!', (byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    /**
     * 10,800,000 ms, far more than the ±30 s window, so accepted can tell the server clock from
     * the local one.
     */
    private static final long THREE_HOURS = 3 * 3600 * 1000L;

    private HttpServer server;
    /**
     * A one-element array, so the anonymous listener can store its outcome for the test thread.
     */
    private final Object[] outcome = new Object[1];
    private final LoaderListener listener = new LoaderListener() {
        public void onLoading() {
        }

        public void onSuccess(Result result) {
            outcome[0] = result;
        }

        public void onError(Exception e) {
            outcome[0] = e;
        }
    };

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // back to the replacement on 127.0.0.1 for the tests that follow
        WebServiceReplacement.start();
    }

    @Test
    public void appKeyFollowsTheSyncedServerClock() throws Exception {
        final long serverOffset = THREE_HOURS;
        final String[] appKey = new String[1];
        start(ex -> {
            // GetStoreTime gets a server clock 3 hours ahead; any other request is treated as the
            // search.
            if (ex.getRequestURI().getPath().endsWith("/GetStoreTime")) {
                reply(ex, 200, "{\"IsSuccess\":true,\"Value\":" + (System.currentTimeMillis() + serverOffset) + "}");
            } else {
                appKey[0] = ex.getRequestHeaders().getFirst("AppKey");
                String body = new String(readAll(ex), StandardCharsets.UTF_8);
                // The Keyword is pulled from the JSON body and echoed back as the place name, so
                // the result proves the body reached the server.
                String keyword = body.replaceAll(".*\"Keyword\":\"([^\"]*)\".*", "$1");
                reply(ex, 200, "{\"IsSuccess\":true,\"TotalCount\":1,\"List\":[{\"Name\":\"" + keyword + "\"}]}");
            }
        });
        // With otp on and time not yet synced, the search is expected to fetch the store time
        // before signing, since syncedTime is true afterwards.
        App.totp = new Totp("JBSWY3DPEHPK3PXP");
        Settings.otp = true;
        Settings.syncedTime = false;
        ParamsSearchNearBy params = new ParamsSearchNearBy();
        params.keyword = "cafe";
        new SearchNearByTask(params, listener).execute();
        TestUtil.waitFor(() -> outcome[0] != null);

        ResultSearchAll result = (ResultSearchAll) outcome[0];
        assertEquals("cafe", result.pois[0].name);
        assertTrue(Settings.syncedTime);
        // The code matches the server's time but not local time, so the key was made from the
        // synced clock.
        assertTrue(accepted(appKey[0], System.currentTimeMillis() + serverOffset));
        assertFalse(accepted(appKey[0], System.currentTimeMillis()));
    }

    @Test
    public void errorBodyOfAnHttpErrorStatusReachesTheListener() throws Exception {
        // A 500 status with a JSON error body: the listener's message must come from
        // Error.Message.
        start(ex -> reply(ex, 500, "{\"IsSuccess\":false,\"Error\":{\"Message\":\"Store offline\"}}"));
        new GetStoreTimeTask(listener).execute();
        TestUtil.waitFor(() -> outcome[0] != null);
        assertEquals("Store offline", ((Exception) outcome[0]).getMessage());
    }

    @Test
    public void failedConnectionGivesAMessage() throws Exception {
        int port;
        // Port 0 picks a free port, and the socket closes at once, so nothing listens there and
        // the connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("vietbando.services", "http://127.0.0.1:" + port);
        ParamsFindShortestPath params = new ParamsFindShortestPath();
        new FindRouteTask(params, listener).execute();
        TestUtil.waitFor(() -> outcome[0] != null);
        String message = ((Exception) outcome[0]).getMessage();
        assertTrue(message, message.startsWith("Cannot connect to http://127.0.0.1:" + port + "/"));
    }

    interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void start(Handler handler) throws IOException {
        // Port 0 lets the system choose the port; a backlog of 0 asks for the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler::handle);
        server.start();
        // Set after binding, because only then is the port known.
        System.setProperty("vietbando.services", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops at end of stream, where read returns -1.
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which can exceed the character count.
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Accepts the code of the step at that time or of a neighbouring step. */
    private static boolean accepted(String code, long millis) throws Exception {
        // One 30 s step on either side allows for the clock moving between making and checking the
        // code.
        for (long d : new long[]{-30000, 0, 30000}) {
            if (rfc6238(KEY, millis + d).equals(code)) return true;
        }
        return false;
    }

    private static String rfc6238(byte[] key, long millis) throws Exception {
        byte[] msg = new byte[8];
        // 30-second step counter, written big-endian: millis 90,000 gives t = 3 and bytes 00 00 00
        // 00 00 00 00 03.
        long t = millis / 30000;
        for (int i = 7; i >= 0; i--, t >>>= 8) msg[i] = (byte) t;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] h = mac.doFinal(msg);
        // The low 4 bits of the last of SHA-1's 20 bytes give an offset from 0 to 15; the four
        // bytes there form an int with the sign bit cleared.
        int o = h[19] & 15;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // Modulo one million, zero-padded to six digits: 1234 becomes "001234".
        return String.format("%06d", bin % 1000000);
    }
}
