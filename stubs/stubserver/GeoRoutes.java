/*
 * Stand-in for the POS API geolocation service, "<posApiUrl>/V3/GeoLocation.svc/<endpoint>" (posApiUrl = BASE + "/pos").
 * Answers {"command": ..., "Attributes": {...}} computed from the request's headers, tokenId and body, so a run goes
 * Initialize -> FetchLocation -> Update -> WaitAndCheck -> Check -> FetchLocation ...:
 * initialize, real money and check (GET location) -> FetchLocation; update (POST location with a response for the
 * user id and license this server hands out) -> WaitAndCheck with minLocFlag; notify-error -> WaitAndCheck without it.
 * Missing access id or tokens -> 403 with Kill; a user token starting with "locked" -> 401 with code 209 (locked
 * account); a session token starting with "expired", an unknown tokenId or a response for another user -> 401/400
 * without a code.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoRoutes {
    static final String PATH = "/pos/V3/GeoLocation.svc/";
    static final long TIME_FOR_NEXT_CALL = 60000;
    /** Every call received, as "sessionToken METHOD endpoint[?query] body". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void register(StubServer s) {
        s.route(PATH, GeoRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring(PATH.length());
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getQuery();
        String body = StubServer.readBody(ex);
        Headers h = ex.getRequestHeaders();
        String session = h.getFirst("x-bwin-session-token");
        calls.add(session + " " + method + " " + endpoint + (query == null ? "" : "?" + query) + " " + body);
        String user = h.getFirst("x-bwin-user-token");
        String accessId = h.getFirst("x-bwin-accessId");
        if (empty(session) || empty(user) || empty(accessId)) {
            json(ex, 403, "{\"command\":\"Kill\"}");
            return;
        }
        if (user.startsWith("locked")) {
            json(ex, 401, "{\"code\":209,\"message\":\"Account locked\"}");
            return;
        }
        if (session.startsWith("expired")) {
            json(ex, 401, "{\"message\":\"Session expired\"}");
            return;
        }
        String sid = Integer.toHexString(session.hashCode());
        String userId = "user-" + Integer.toHexString(user.hashCode());
        String license = "license-" + accessId;
        String tokenId = query != null && query.startsWith("tokenId=") ? query.substring(8) : field(body, "tokenId");
        int n = 0;
        if (!endpoint.equals("detection/initialize") && !endpoint.equals("restrictions/realMoneyGamePlay")) {
            if (tokenId == null || !tokenId.matches(Pattern.quote(sid) + "-\\d+")) {
                json(ex, 400, "{\"message\":\"Unknown tokenId " + tokenId + "\"}");
                return;
            }
            n = Integer.parseInt(tokenId.substring(sid.length() + 1));
        }
        String next = sid + "-" + (n + 1);
        String wait = "{\"command\":\"WaitAndCheck\",\"Attributes\":{\"tokenId\":\"" + next + "\",\"timeForNextCall\":"
                + TIME_FOR_NEXT_CALL;
        if (endpoint.equals("detection/location") && method.equals("POST")) {
            String response = field(body, "encryptedGeoComplyResponse");
            String decoded = response == null ? "" : new String(Base64.getDecoder().decode(response), StandardCharsets.UTF_8);
            if (userId.equals(field(decoded, "user_id")) && license.equals(field(decoded, "license")))
                json(ex, 200, wait + ",\"minLocFlag\":\"1\"}}");
            else
                json(ex, 400, "{\"message\":\"Location response does not match the user\"}");
        } else if (endpoint.equals("detection/error")) {
            json(ex, 200, wait + "}}");
        } else if (endpoint.equals("detection/initialize") || endpoint.equals("restrictions/realMoneyGamePlay")
                || endpoint.equals("detection/location")) {
            json(ex, 200, "{\"command\":\"FetchLocation\",\"Attributes\":{\"tokenId\":\"" + next
                    + "\",\"timeOnServer\":\"/Date(" + System.currentTimeMillis() + ")/\",\"otp\":\""
                    + Integer.toHexString((session + next).hashCode()) + "\",\"licenseCode\":\"" + license
                    + "\",\"userId\":\"" + userId + "\",\"mobileNumber\":\"555"
                    + String.format("%07d", Math.abs(user.hashCode() % 10000000)) + "\"}}");
        } else {
            json(ex, 404, "{\"message\":\"Unknown endpoint " + endpoint + "\"}");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A string or number member of a flat JSON text, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        StubServer.send(ex, code, "application/json", body);
    }
}
