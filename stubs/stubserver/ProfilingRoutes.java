/*
 * Answers /profiling with OK only if org_id and session_id are non-empty.
 */
package stubserver;

import org.json.JSONObject;

/** Risk-profiling server: accepts a profiling request that names its org and session. */
class ProfilingRoutes {
    static void register(StubServer s) {
        s.route("/profiling", exchange -> {
            String status;
            try {
                JSONObject request = new JSONObject(StubServer.readBody(exchange));
                status = request.optString("org_id").isEmpty() || request.optString("session_id").isEmpty()
                        ? "INVALID_ORG_ID" : "OK";
            } catch (Exception e) {
                StubServer.send(exchange, 400, "text/plain", "bad request");
                return;
            }
            StubServer.send(exchange, 200, "application/json", "{\"status\":\"" + status + "\"}");
        });
    }
}
