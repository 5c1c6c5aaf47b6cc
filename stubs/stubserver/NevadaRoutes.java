/*
 * Stand-in for the Nevada (stadium) mobile service and its locator, which cannot be had here. Under "/nevada":
 * the locator (/nevada/locator/api/locator) names the mobile service of the asked environment
 * (/nevada/<env>/MobileService/); app init opens an ASP.NET session (set-cookie ASP.NET_SessionId) and sends a
 * challenge; authenticate accepts only hex SHA-256(challenge + app key); then string resources, config, player
 * login, app version, GeoComply license, cashier (options, Sightline, VIP Preferred, PayPal, PXP status) and
 * contests. Answers come from the request, the session and the files in stubs/data/nevada. A call the session
 * may not make answers 401 {"Fault": "NotAuthorized"}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NevadaRoutes {
    /** Every call received, as "METHOD /path body" (for tests). */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private static class Session {
        final String challenge = UUID.randomUUID().toString();
        boolean authenticated;
        JsonObject player;
    }

    static void register(StubServer s) {
        s.route("/nevada", NevadaRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = StubServer.readBody(ex);
        CALLS.add(ex.getRequestMethod() + " " + path + " " + body);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        String env = parts.length > 2 ? parts[2] : "";
        JsonObject app = json("nevada/app.json");
        if (env.equals("download")) {
            StubServer.send(ex, 200, "application/vnd.android.package-archive", "stand-in update of " + name);
        } else if (env.equals("locator")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("MobileServiceUrl", host + "/nevada/" + param(ex.getRequestURI().getRawQuery(), "Environment") + "/MobileService/");
            answer.add("AppVersion", app.get("LatestVersion"));
            send(ex, 200, answer);
        } else if (name.equals("landing") || name.equals("paypal") || name.equals("enroll")) {
            page(ex, name, body);
        } else {
            JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            service(ex, name, req, host, env, app);
        }
    }

    private static void service(HttpExchange ex, String name, JsonObject req, String host, String env, JsonObject app) throws IOException {
        if (name.equals("init")) {
            String sessionId = UUID.randomUUID().toString();
            Session session = new Session();
            SESSIONS.put(sessionId, session);
            JsonObject answer = new JsonObject();
            String installId = str(req, "InstallID");
            answer.addProperty("NewInstallID", installId.isEmpty() ? "NV-" + UUID.randomUUID() : installId);
            answer.addProperty("AppSupportStatus", supportStatus(str(req, "AppVer"), app));
            answer.addProperty("AppUpdateUrl", host + str(app, "AppUpdatePath"));
            answer.addProperty("ServerChallenge", session.challenge);
            ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sessionId + "; path=/; HttpOnly");
            send(ex, 200, answer);
            return;
        }
        Session session = SESSIONS.get(cookie(ex));
        if (name.equals("authenticate")) {
            if (session == null || !sha256(session.challenge + str(app, "AppKey")).equals(str(req, "ChallengeResp"))) {
                send(ex, 401, message("Challenge response rejected"));
                return;
            }
            session.authenticated = true;
            JsonObject answer = new JsonObject();
            answer.addProperty("Authenticated", true);
            send(ex, 200, answer);
            return;
        }
        if (session == null || !session.authenticated) {
            send(ex, 401, fault());
            return;
        }
        JsonObject contests = json("nevada/contests.json");
        JsonObject answer = new JsonObject();
        switch (name) {
            case "stringresources":
                for (Map.Entry<String, JsonElement> entry : json("nevada/strings_en.json").entrySet()) {
                    answer.addProperty(entry.getKey(), entry.getValue().getAsString().replace("{host}", host).replace("{env}", env));
                }
                send(ex, 200, answer);
                return;
            case "config":
                answer = app.getAsJsonObject("Config").deepCopy();
                answer.addProperty("MobileServiceAppIndigoUrl", host + str(answer, "MobileServiceAppIndigoUrl"));
                send(ex, 200, answer);
                return;
            case "login":
                for (JsonElement player : JsonParser.parseString(StubServer.data("nevada/players.json")).getAsJsonArray()) {
                    JsonObject p = player.getAsJsonObject();
                    if (str(p, "UserName").equalsIgnoreCase(str(req, "UserName")) && str(p, "Password").equals(str(req, "Password"))) {
                        session.player = p;
                        answer.add("PlayerId", p.get("PlayerId"));
                        answer.add("ScreenName", p.get("ScreenName"));
                        answer.add("Balance", p.get("Balance"));
                        send(ex, 200, answer);
                        return;
                    }
                }
                send(ex, 401, message("Invalid user name or password"));
                return;
            case "GetStandingsList":
                JsonArray pools = new JsonArray();
                for (JsonElement pool : contests.getAsJsonArray("Pools")) {
                    JsonObject p = pool.getAsJsonObject().deepCopy();
                    p.remove("Standings");
                    pools.add(p);
                }
                answer.add("ContestPools", pools);
                send(ex, 200, answer);
                return;
            case "GetStandings":
                JsonObject pool = find(contests.getAsJsonArray("Pools"), "ContestPoolId", str(req, "ContestPoolId"), null);
                send(ex, pool == null ? 404 : 200, pool == null ? message("No such contest pool") : pool);
                return;
            default:
        }
        JsonObject player = session.player;
        if (player == null) {
            send(ex, 401, fault());
            return;
        }
        JsonObject cashier = app.getAsJsonObject("Cashier");
        String playerId = str(player, "PlayerId");
        switch (name) {
            case "appversion":
                answer.add("AppVersion", req.get("AppVersion"));
                break;
            case "geocomplylicense":
                answer.addProperty("License", str(app, "License") + "-" + playerId);
                break;
            case "GetDepositOptions":
            case "GetWithdrawalOptions":
                boolean deposit = name.equals("GetDepositOptions");
                answer.add("Currency", player.get("Currency"));
                answer.add("Balance", player.get("Balance"));
                answer.add("MinAmount", cashier.get("MinAmount"));
                answer.add("MaxAmount", deposit ? cashier.get("MaxDeposit") : player.get("Balance"));
                answer.add("Methods", cashier.get(deposit ? "DepositMethods" : "WithdrawalMethods"));
                break;
            case "CheckForOnlineFirstDeposit":
                send(ex, 200, JsonParser.parseString(String.valueOf(player.get("Deposits").getAsInt() == 0)));
                return;
            case "GetSightlineDepositInfo":
            case "GetSightlineInfo":
                answer.addProperty("Enrolled", sightlineStatus(player).equals("OK"));
                answer.add("Balance", player.get("Balance"));
                break;
            case "SightlinePreEnrollmentFunding":
                answer.addProperty("EnrollFundStatus", sightlineStatus(player));
                if (sightlineStatus(player).equals("OK")) {
                    JsonObject form = new JsonObject();
                    for (String field : new String[]{"FirstName", "LastName", "Email", "Address", "PlayerId"}) {
                        form.add(field, player.get(field));
                    }
                    answer.add("FormFields", form);
                }
                break;
            case "GetVIPPreferredInfo":
                answer.add("BankAccounts", player.get("BankAccounts"));
                break;
            case "VIPPreferredDeposit":
            case "VIPPreferredWithdraw":
                JsonObject account = req.has("AccountInfo") ? req.getAsJsonObject("AccountInfo") : new JsonObject();
                JsonObject known = find(player.getAsJsonArray("BankAccounts"), "VIPPreferredAccountNumber", str(account, "VIPPreferredAccountNumber"), null);
                double limit = known == null ? 0 : name.endsWith("Deposit") ? known.get("AvailableAmount").getAsDouble() : player.get("Balance").getAsDouble();
                if (known == null || req.get("Amount").getAsDouble() > limit) {
                    send(ex, 400, message(known == null ? "Unknown VIP Preferred account" : "Amount above " + limit));
                    return;
                }
                answer.add("AccountNumber", known.get("VIPPreferredAccountNumber"));
                answer.add("Amount", req.get("Amount"));
                break;
            case "PayPalDepositRedirect":
                double amount = req.has("DepositAmount") ? req.get("DepositAmount").getAsDouble() : 0;
                answer.addProperty("RedirectUrl", host + "/nevada/" + env + "/paypal");
                answer.addProperty("RedirectValue", Base64.getEncoder().encodeToString((playerId + ":" + amount).getBytes(StandardCharsets.UTF_8)));
                break;
            case "GetPXPTptcStatus":
                JsonElement status = app.getAsJsonObject("Transactions").get(str(req, "TptcId"));
                answer.addProperty("Status", status == null ? "Pending" : status.getAsString());
                answer.addProperty("ISOFriendlyMessage", "");
                break;
            case "GetActiveEntries":
                JsonArray entries = new JsonArray();
                for (JsonElement entry : contests.getAsJsonArray("Entries")) {
                    if (str(entry.getAsJsonObject(), "PlayerId").equals(playerId)) {
                        entries.add(entry);
                    }
                }
                answer.add("Entries", entries);
                break;
            case "GetEntryDetails":
            case "GetSportsPlaySlip":
                JsonObject entry = find(contests.getAsJsonArray("Entries"), "EntryId", str(req, "EntryId"), playerId);
                if (entry != null && name.equals("GetSportsPlaySlip")) {
                    entry = find(entry.getAsJsonArray("Legs"), "Leg", str(req, "Leg"), null);
                }
                send(ex, entry == null ? 404 : 200, entry == null ? message("No such entry") : entry);
                return;
            case "CreateSportsBet":
                answer = req.deepCopy();
                answer.addProperty("BetId", Math.abs((playerId + req).hashCode()));
                break;
            case "PayPalDeposit":
            case "PayPalWithdraw":
            case "EnrollVIPPreferred":
            case "SightlinePostEnrollmentFunding":
            case "SubmitSportsBet":
                answer = req.deepCopy();
                break;
            default:
                send(ex, 404, message("No such call " + name));
                return;
        }
        answer.addProperty("Status", answer.has("Status") ? str(answer, "Status") : "OK");
        answer.addProperty("PlayerId", playerId);
        send(ex, 200, answer);
    }

    /** The landing page, the PayPal page (form post of RedirectValue) and the Play+ enroll page. */
    private static void page(HttpExchange ex, String name, String body) throws IOException {
        String text;
        if (name.equals("landing")) {
            Session session = SESSIONS.get(param(ex.getRequestURI().getRawQuery(), "nvSessionId"));
            text = session != null && session.authenticated ? "Stadium lobby" : "Session expired";
        } else if (name.equals("paypal")) {
            text = "PayPal deposit " + new String(Base64.getDecoder().decode(param(body, "RedirectValue")), StandardCharsets.UTF_8);
        } else {
            text = "Play+ enrollment for " + param(body, "Email");
        }
        StubServer.send(ex, 200, "text/html", "<html><body><h1>" + text + "</h1></body></html>");
    }

    /** OK, or why Play+ refuses the player (names of SightlineEnrollFundAccountStatus). */
    private static String sightlineStatus(JsonObject player) {
        if (!str(player, "Currency").equals("USD")) {
            return "Currency";
        } else if (!str(player, "Country").equals("US")) {
            return "UsResident";
        } else if (str(player, "Email").isEmpty()) {
            return "MissingEmailAddress";
        } else if (!player.get("EmailVerified").getAsBoolean()) {
            return "MissingVerifiedEmailAddress";
        }
        return str(player, "Address").isEmpty() ? "MissingAccountInfo" : "OK";
    }

    private static String supportStatus(String appVer, JsonObject app) {
        if (version(appVer) < version(str(app, "SupportedFromVersion"))) {
            return "Unsupported";
        } else if (version(appVer) < version(str(app, "MinimumVersion"))) {
            return "UpdReq";
        }
        return version(appVer) < version(str(app, "LatestVersion")) ? "UpdAvail" : "Supported";
    }

    private static long version(String version) {
        long value = 0;
        String[] parts = (version + ".0.0").split("\\.");
        for (int i = 0; i < 3; i++) {
            value = value * 1000 + (parts[i].matches("\\d+") ? Long.parseLong(parts[i]) : 0);
        }
        return value;
    }

    private static JsonObject find(JsonArray items, String key, String value, String playerId) {
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            if (str(o, key).equals(value) && (playerId == null || str(o, "PlayerId").equals(playerId))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        String s = e.getAsString();
        return s.endsWith(".0") && e.getAsJsonPrimitive().isNumber() ? s.substring(0, s.length() - 2) : s;
    }

    private static String param(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(key) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String cookie(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        return cookie == null ? "" : param(cookie.replace("; ", "&"), "ASP.NET_SessionId");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(String relPath) {
        return JsonParser.parseString(StubServer.data(relPath)).getAsJsonObject();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static JsonObject fault() {
        JsonObject o = message("Not authorized");
        o.addProperty("Fault", "NotAuthorized");
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        StubServer.send(ex, code, "application/json", json.toString());
    }
}
