/*
 * Stand-in for the risk-profiling SDK's profiling part (not served by any registry). A run sends one profiling
 * request through the connections object the app hands in, to the profiling server it is pointed at, and reports the
 * run's session id with the status the server answered.
 */
package com.dalsalio.TrustDefender;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TMXProfiling {

    public interface TMXEndNotifier {
        void complete(Result result);
    }

    public static class Result {
        public final String sessionId;
        public final String status;

        Result(String sessionId, String status) {
            this.sessionId = sessionId;
            this.status = status;
        }
    }

    private static final TMXProfiling INSTANCE = new TMXProfiling();
    private String profilingUrl;
    private TMXProfilingConnectionsInterface connections;

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(String profilingUrl, TMXProfilingConnectionsInterface connections) {
        this.profilingUrl = profilingUrl;
        this.connections = connections;
    }

    public void profile(String orgId, final TMXEndNotifier notifier) {
        final String sessionId = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String body;
        try {
            body = new JSONObject().put("org_id", orgId).put("session_id", sessionId).toString();
        } catch (JSONException e) {
            notifier.complete(new Result(sessionId, "INTERNAL_ERROR"));
            return;
        }
        connections.httpRequest(TMXProfilingConnectionsInterface.HttpMethod.POST, profilingUrl, headers,
                body.getBytes(StandardCharsets.UTF_8), (code, stream) -> {
                    String status = "NET_ERROR_" + code.getCode();
                    if (stream != null) {
                        try {
                            status = new JSONObject(read(stream)).optString("status", status);
                        } catch (IOException | JSONException e) {
                            status = "NET_ERROR";
                        }
                    }
                    notifier.complete(new Result(sessionId, status));
                });
    }

    private static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
