/*
 * Stand-in for the app's backends (config server, log sink, POS API, Nevada mobile service, risk profiling), which
 * cannot be had here: one small HTTP server on 127.0.0.1. Each area registers its paths in its own *Routes class and
 * answers from what the request carries and from the small data files under stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubServer {
    public static final int PORT = Integer.getInteger("stub.port", 18080);
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static StubServer running;
    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        ConfigRoutes.register(this);
        LogRoutes.register(this);
        PosRoutes.register(this);
        GeoRoutes.register(this);
        NevadaRoutes.register(this);
        ProfilingRoutes.register(this);
        server.start();
    }

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (java.net.BindException e) {
                // Already serving on this port: started by an earlier test sandbox of this JVM, or standalone.
                return null;
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot start on port " + PORT, e);
            }
        }
        return running;
    }

    public void route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String data(String relPath) {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), relPath)),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("missing stub data " + relPath, e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on " + BASE);
    }
}
