/*
 * Sends blocking HTTPS requests to the POS API through the private call method. call builds
 * "posApiUrl/V3/endpoint", sets the access-id header and, when the session has tokens, the session
 * and user token headers. It also writes any JSON body and returns the response text for HTTP 200
 * only. Each public method turns that text into a result with Gson or org.json. Most of them log
 * any failure and return null, false or nothing. getFreeBets is the exception: it lets
 * NotLoggedInException (HTTP 401) reach its caller.
 */
package com.dalmenia.betdroid_lib.pos;

import android.content.Context;
import android.util.Log;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.freebet.FreeBet;
import com.dalmenia.betdroid_lib.live_alerts.LiveAlertSubscriptionParams;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Blocking calls to the POS API (site-core texts, balance, free bets, live alerts, push registration); run them on a
 * worker thread. Requests go to "posApiUrl/V3/service/endpoint" with the access id and the session's tokens as
 * headers, like JSONPosApiClient's.
 */
public class PosManager {
    private static final String TAG = "PosManager";
    /**
     * Created lazily by instance(), which is synchronized so that concurrent first calls share one
     * object.
     */
    private static PosManager instance;
    /**
     * A single Gson instance serves all calls; Gson is thread-safe.
     */
    private final Gson gson = new Gson();

    public static synchronized PosManager instance() {
        if (instance == null) {
            instance = new PosManager();
        }
        return instance;
    }

    /**
     * The popup texts in the current language, or null when they cannot be had.
     */
    public SiteCoreData getSiteCoreData() {
        try {
            // String.valueOf turns a null language into "null" instead of failing. Encoding keeps
            // characters such as "&" from breaking the query string.
            String lang = URLEncoder.encode(String.valueOf(LocaleHelper.getCurrentLanguage()), "UTF-8");
            // No session is passed, so this request carries only the access-id header.
            return gson.fromJson(call("GET", "SiteCore.svc/PopUpContent?lang=" + lang, null, null), SiteCoreData.class);
        } catch (Exception e) {
            Log.e(TAG, "site core data not loaded: " + e);
            return null;
        }
    }

    /**
     * The user's balance, or null when it cannot be had.
     */
    public Balance getBalance(PosSession session) {
        try {
            // A missing "amount" or "currencyCode" field throws JSONException, which the catch
            // below turns into null.
            JSONObject json = new JSONObject(call("GET", "Wallet.svc/Balance", session, null));
            return new Balance(json.getDouble("amount"), json.getString("currencyCode"));
        } catch (Exception e) {
            Log.e(TAG, "balance not loaded: " + e);
            return null;
        }
    }

    /**
     * Adds the user's free bets to list.
     */
    public void getFreeBets(PosSession session, Context context, List<FreeBet> list) throws NotLoggedInException {
        try {
            // Gson returns null for an empty body, and the NullPointerException from Arrays.asList
            // is caught below, so the list is left unchanged. NotLoggedInException is not in this
            // catch, so a 401 propagates to the caller.
            list.addAll(Arrays.asList(gson.fromJson(call("GET", "Sports.svc/FreeBets", session, null), FreeBet[].class)));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "free bets not loaded: " + e);
        }
    }

    /**
     * True when the server accepted every subscription.
     */
    public Boolean liveAlertSubscription(List<LiveAlertSubscriptionParams> params) {
        try {
            // This uses the global Session's POS session, not one passed in by the caller.
            String body = call("POST", "Notification.svc/LiveAlerts", Session.instance().getPosSession(), gson.toJson(params));
            // A response without a boolean "success" field throws, and the catch below reports
            // that as false.
            return new JSONObject(body).getBoolean("success");
        } catch (Exception e) {
            Log.e(TAG, "live alert subscription failed: " + e);
            return false;
        }
    }

    public void registerForPushNotifications(PosSession session, String token) {
        try {
            // The body is {"token":…,"platform":"android"}. The response is only logged.
            String body = new JSONObject().put("token", token).put("platform", "android").toString();
            Log.i(TAG, "push registration: " + call("POST", "Notification.svc/Push", session, body));
        } catch (Exception e) {
            Log.e(TAG, "push registration failed: " + e);
        }
    }

    /**
     * Throws NotLoggedInException for HTTP 401 and IOException for any other non-200 status.
     * Otherwise it returns the whole body as one string, or "" when the body is empty.
     */
    private String call(String method, String endpoint, PosSession session, String body)
            throws IOException, NotLoggedInException {
        AppConfig config = AppConfig.instance();
        HttpURLConnection connection = (HttpURLConnection) new URL(config.getPosApiUrl() + "/V3/" + endpoint).openConnection();
        // Both timeouts are in milliseconds, so each is 20 seconds.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("x-bwin-accessId", config.getPosApiAccessId());
        // Token headers are sent only when the session has tokens. Without them the request is
        // anonymous, and protected endpoints may answer 401.
        if (session != null && session.getPosTokens() != null) {
            connection.setRequestProperty("x-bwin-session-token", session.getPosTokens().getSessionToken());
            connection.setRequestProperty("x-bwin-user-token", session.getPosTokens().getUserToken());
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream, or the connection refuses to send a
            // body. Closing the stream completes the body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Reading the response code sends the request and waits for the reply.
        int code = connection.getResponseCode();
        Log.d(TAG, method + " " + endpoint + ": HTTP " + code);
        // 401 is checked before the generic non-200 check so that callers can tell a refused
        // session apart from other HTTP errors.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new NotLoggedInException("the POS API refused the session");
        }
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        // The "\A" delimiter matches only at the start of input, so next() returns the entire
        // stream as one token. An empty stream has no token, so the method returns "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
