package net.jalvovia.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import d.a.a.a.e;
import d.a.a.a.s;
import d.a.a.a.z;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static final d.a.a.a.v0.e WITH_REQUEST =
            name -> "http.request".equals(name) ? new d.a.a.a.j0.t.i("https://127.0.0.1/") : null;

    @Test
    public void retryFollowsTheListsAndTheCount() {
        // With RetryHandler(2, 0), the assertions expect true for z at count 1 and
        // UnknownHostException at count 2, and false for SocketException at count 3. They expect
        // false for SSLException and InterruptedIOException even at count 1, true for a plain
        // IOException, and false when no http.request is found.
        RetryHandler handler = new RetryHandler(2, 0);
        assertTrue(handler.a(new z("no response"), 1, WITH_REQUEST));
        assertTrue(handler.a(new UnknownHostException(), 2, WITH_REQUEST));
        assertFalse(handler.a(new SocketException(), 3, WITH_REQUEST));
        assertFalse(handler.a(new SSLException("handshake"), 1, WITH_REQUEST));
        assertFalse(handler.a(new InterruptedIOException(), 1, WITH_REQUEST));
        assertTrue(handler.a(new IOException("other"), 1, WITH_REQUEST));
        assertFalse(handler.a(new z("no response"), 1, name -> null));
    }

    @Test
    public void jsonHandlerSortsResponsesAndRequestHandleReportsDone() throws Exception {
        final StringBuilder calls = new StringBuilder();
        f handler = new f() {
            @Override
            public void N(int status, e[] headers, JSONObject response) {
                calls.append("N").append(status);
            }

            @Override
            public void I(int status, e[] headers, String body, Throwable error) {
                calls.append("I").append(status);
            }

            @Override
            public void K(int status, e[] headers, Throwable error, JSONObject response) {
                calls.append("K").append(status);
            }
        };
        handler.open(new s(200, new e[0], "{\"succ\":true}".getBytes(StandardCharsets.UTF_8)));
        handler.open(new s(404, new e[0], "{\"succ\":false}".getBytes(StandardCharsets.UTF_8)));
        handler.open(new s(200, new e[0], "[1]".getBytes(StandardCharsets.UTF_8)));
        handler.open(new s(500, new e[0], "oops".getBytes(StandardCharsets.UTF_8)));
        handler.onFailure(0, null, null, new IOException("refused"));
        assertEquals("N200K404I200I500I0", calls.toString());

        calls.setLength(0);
        a_2 client = new a_2(true, 80, 443);
        WeakStateHolder request = client.f("https://127.0.0.1:1/ping", new l(), handler);
        assertFalse(request.isDone());
        awaitDone(request);
        assertFalse(request.isCancelled());
        assertEquals("I0", calls.toString());

        // After cancel, the next request is expected to end cancelled and make no callback, so
        // calls still reads I0.
        handler.cancel();
        WeakStateHolder cancelled = client.f("https://127.0.0.1:1/ping", new l(), handler);
        awaitDone(cancelled);
        assertTrue(cancelled.isCancelled());
        assertEquals("I0", calls.toString());
    }

    private static void awaitDone(WeakStateHolder request) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper so that callbacks posted there run,
        // and fails if the request is not done by then.
        long end = System.currentTimeMillis() + 10000;
        while (!request.isDone() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(request.isDone());
    }
}
