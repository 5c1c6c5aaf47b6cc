/*
 * Stand-in for the POS API calls PosManager makes (site-core texts, balance, free bets, live-alert subscriptions,
 * push registration), under /pos/V3/<service>/<endpoint>. The geolocation service of the same API is in GeoRoutes.
 * A call that needs a user answers 401 unless the request carries both session-token headers. Balances and free
 * bets are kept per user token in data/pos/wallet.json and freebets.json; a user without an entry has a zero
 * balance and no free bets.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

class PosRoutes {
    private static final String JSON = "application/json";

    static void register(StubServer s) {
        s.route("/pos/V3/SiteCore.svc/PopUpContent", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String lang = query != null && query.matches("lang=[a-z]{2}.*") ? query.substring(5, 7) : "en";
            String body;
            try {
                body = StubServer.data("pos/sitecore_" + lang + ".json");
            } catch (IllegalStateException e) {
                body = StubServer.data("pos/sitecore_en.json");
            }
            StubServer.send(exchange, 200, JSON, body);
        });
        s.route("/pos/V3/Wallet.svc/Balance", exchange -> {
            String user = user(exchange);
            if (user != null) {
                JsonElement balance = entry("pos/wallet.json", user);
                StubServer.send(exchange, 200, JSON, balance != null ? balance.toString()
                        : "{\"amount\": 0, \"currencyCode\": \"EUR\"}");
            }
        });
        s.route("/pos/V3/Sports.svc/FreeBets", exchange -> {
            String user = user(exchange);
            if (user != null) {
                JsonElement bets = entry("pos/freebets.json", user);
                StubServer.send(exchange, 200, JSON, bets != null ? bets.toString() : "[]");
            }
        });
        s.route("/pos/V3/Notification.svc/LiveAlerts", exchange -> {
            if (user(exchange) != null) {
                boolean success = false;
                for (JsonElement item : JsonParser.parseString(StubServer.readBody(exchange)).getAsJsonArray()) {
                    JsonElement eventId = item.getAsJsonObject().get("eventId");
                    success = eventId != null && !eventId.getAsString().isEmpty();
                    if (!success) {
                        break;
                    }
                }
                StubServer.send(exchange, 200, JSON, "{\"success\": " + success + "}");
            }
        });
        s.route("/pos/V3/Notification.svc/Push", exchange -> {
            if (user(exchange) != null) {
                JsonObject request = JsonParser.parseString(StubServer.readBody(exchange)).getAsJsonObject();
                boolean registered = request.has("token") && !request.get("token").isJsonNull()
                        && !request.get("token").getAsString().isEmpty();
                StubServer.send(exchange, 200, JSON, "{\"registered\": " + registered + "}");
            }
        });
    }

    /** The user's entry in a per-user data file, or null when the user has none. */
    private static JsonElement entry(String file, String user) {
        return JsonParser.parseString(StubServer.data(file)).getAsJsonObject().get(user);
    }

    /**
     * The user token of a logged-in request; otherwise answers 401 and gives null.
     */
    private static String user(HttpExchange exchange) throws IOException {
        String session = exchange.getRequestHeaders().getFirst("x-bwin-session-token");
        String user = exchange.getRequestHeaders().getFirst("x-bwin-user-token");
        if (session == null || session.isEmpty() || user == null || user.isEmpty()) {
            StubServer.send(exchange, 401, JSON, "{\"code\": 401, \"message\": \"not logged in\"}");
            return null;
        }
        return user;
    }
}
