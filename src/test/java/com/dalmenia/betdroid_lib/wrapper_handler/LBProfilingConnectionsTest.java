/*
 * Tests LBProfilingConnections against a JDK HttpServer on a free loopback port, started before
 * each test and stopped after it. Each HTTP request's callback is bridged into a CompletableFuture
 * so the test thread can wait for the status and body. The cases cover how the method, a header
 * and a body reach the server, and how a 404, an unknown host, a refused connection and a silent
 * server map to status codes. They also check that socket requests send their bytes, that
 * cancelProfiling cancels the recorded futures, and that a risk-assessment event from the lobby
 * page ends in a result sent back to the page.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LBProfilingConnectionsTest {
    private HttpServer server;
    private String base;
    /**
     * JUnit builds a new test object for each test method, so this instance and its recorded task
     * list start empty in every test.
     */
    private final LBProfilingConnections connections = new LBProfilingConnections();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; base is built
        // from the real port once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the method, the X-Org header and the body joined by single spaces, so a POST
            // from request() reads "POST org-1 payload" and getIsSentAsGet expects "GET org-1 "
            // with nothing after the space.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Org") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A response length of -1 means no body, so the callback receives a null body stream,
            // which the 404 case asserts.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String[] request(String url) throws Exception {
        return request(HttpMethod.POST, url);
    }

    /**
     * Every call sends the fixed header X-Org: org-1 and the body "payload". If reading the body
     * throws, the future completes exceptionally instead of leaving get() to wait out its timeout.
     */
    private String[] request(HttpMethod method, String url) throws Exception {
        CompletableFuture<String[]> done = new CompletableFuture<>();
        connections.httpRequest(method, url, Collections.singletonMap("X-Org", "org-1"),
                "payload".getBytes(StandardCharsets.UTF_8), (code, body) -> {
                    try {
                        done.complete(new String[]{String.valueOf(code.getCode()),
                                body == null ? null : new String(body.readAllBytes(), StandardCharsets.UTF_8)});
                    } catch (Exception e) {
                        done.completeExceptionally(e);
                    }
                });
        // A callback that never fires ends in a TimeoutException after 20 seconds, failing the
        // test rather than hanging it.
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void postWithHeadersAndBodyCompletesWithStatusAndBody() throws Exception {
        String[] result = request(base + "/echo");
        assertEquals("200", result[0]);
        assertEquals("POST org-1 payload", result[1]);
    }

    @Test
    public void failuresMapToStatusCodes() throws Exception {
        String[] missing = request(base + "/missing");
        assertEquals("404", missing[0]);
        assertNull(missing[1]);
        // Names under .invalid never resolve, so the lookup fails and the callback is expected to
        // report -3.
        assertEquals("-3", request("http://no-such-host.invalid/x")[0]);
        try (ServerSocket closed = new ServerSocket(0)) {
            int port = closed.getLocalPort();
            // Closing the socket frees the port with nothing listening on it, so the connect is
            // refused and -1 is expected.
            closed.close();
            assertEquals("-1", request("http://127.0.0.1:" + port + "/x")[0]);
        }
        try (ServerSocket silent = new ServerSocket(0)) {
            List<Socket> accepted = new ArrayList<>();
            // Accepts the connection but never answers, keeping a reference to the accepted socket
            // so it stays open and the request has to time out, expected as -4.
            Thread acceptor = new Thread(() -> {
                try {
                    accepted.add(silent.accept());
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            // The 20-second wait in request() must outlast the connection's own timeout for -4 to
            // arrive rather than a TimeoutException.
            assertEquals("-4", request("http://127.0.0.1:" + silent.getLocalPort() + "/x")[0]);
        }
    }

    @Test
    public void socketRequestSendsItsData() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            // The listener is already open, so the connection lands in its backlog and accept()
            // picks it up afterwards without a second thread.
            connections.socketRequest("127.0.0.1", listener.getLocalPort(), "ping");
            try (Socket socket = listener.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                // Reads one byte at a time until four bytes or end of stream; the 5-second socket
                // timeout bounds a read that never gets data.
                for (int b; got.size() < 4 && (b = in.read()) >= 0; ) {
                    got.write(b);
                }
                assertEquals("ping", got.toString("UTF-8"));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cancelProfilingInterruptsRecordedTasks() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // Against a server that accepts nothing the request stays in flight, so its future is
            // still pending when cancelProfiling runs.
            connections.httpRequest(HttpMethod.GET, "http://127.0.0.1:" + silent.getLocalPort() + "/x",
                    Collections.emptyMap(), new byte[0], (code, body) -> { });
            // Reads the private tasks list by reflection and copies it, so the future can still be
            // checked after cancelProfiling empties the list.
            Field field = LBProfilingConnections.class.getDeclaredField("tasks");
            field.setAccessible(true);
            List<Future> tasks = new ArrayList<>((List<Future>) field.get(connections));
            assertEquals(1, tasks.size());

            connections.cancelProfiling();

            assertTrue(tasks.get(0).isCancelled());
            assertTrue(((List<Future>) field.get(connections)).isEmpty());
        }
    }

    @Test
    public void riskAssessmentFromTheLobbyAnswersTheWebWithTheRunsResult() throws Exception {
        MainActivity activity = Lobby.start();
        android.webkit.WebView page = activity.webContainer.getWebView();
        // Sends the event as the page would. Answers to the page arrive as loaded URLs, so the
        // check polls the WebView's last loaded URL, with 20 as the limit, until it holds the
        // result.
        Lobby.send(page, "{\"eventName\":\"INITIATE_RISK_ASSESSMENT\",\"parameters\":{\"orgId\":\"org-7\"}}");
        assertTrue(Lobby.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .contains("RISK_ASSESSMENT_RESULT"), 20));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("\"status\":\"OK\"") && url.contains("sessionId"));
    }

    @Test
    public void getIsSentAsGet() throws Exception {
        assertEquals("GET org-1 ", request(HttpMethod.GET, base + "/echo")[1]);
    }
}
