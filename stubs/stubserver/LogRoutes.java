package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kibana/Kinesis log sink: every JSON event POSTed under "/log" is kept in memory (in arrival
 * order); GET "/log" answers them as one JSON array, so tests can check what arrived. A body that is not a JSON
 * object gets 400.
 */
class LogRoutes {
    private static final List<String> EVENTS = new ArrayList<>();

    static void register(StubServer s) {
        s.route("/log", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement event;
                try {
                    event = JsonParser.parseString(StubServer.readBody(exchange));
                } catch (RuntimeException e) {
                    event = null;
                }
                if (event == null || !event.isJsonObject()) {
                    StubServer.send(exchange, 400, "application/json", "{\"error\":\"not a JSON object\"}");
                    return;
                }
                synchronized (EVENTS) {
                    EVENTS.add(event.toString());
                }
                StubServer.send(exchange, 200, "application/json", "{\"received\":true}");
            } else {
                String all;
                synchronized (EVENTS) {
                    all = "[" + String.join(",", EVENTS) + "]";
                }
                StubServer.send(exchange, 200, "application/json", all);
            }
        });
    }
}
