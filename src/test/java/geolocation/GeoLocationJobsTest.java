/*
 * Robolectric tests drive the app's location-compliance flow end to end. setUp starts the local
 * StubServer, builds MainActivity and waits for a valid app state. Most tests then post LOGIN or
 * LOGOUT events through the activity's web view under a session id unique to the test, and check
 * the requests the server logged in GeoRoutes.calls, which all tests share and calls() filters by
 * session. settle() and pass() mix short real sleeps, for replies arriving on other threads, with
 * main-looper idling; pass() also moves the fake clock, so timed polls and resends can be hit to
 * the second.
 */
package geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Base64;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.MgmDataConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.wrapper_handler.InterceptorLoginHandler;
import com.geocomply.client.GeoComplyClient;
import com.geocomply.client.GeoComplyClientException;
import com.geocomply.client.NetworkConnectionException;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.com.GeoLocationManager;
import geolocation.com.IpChangeReciever;
import geolocation.com.IpChangeReciever_old;
import geolocation.com.VPNchangeReciever;
import geolocation.posapi.JSONGeoLocationBaseRequest;
import geolocation.posapi.JSONPosApiGeoLocationClient;
import geolocation.posapi.detection.JSONCheckLocationRequest;
import geolocation.posapi.detection.JSONInitializeRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.GeoRoutes;
import stubserver.StubServer;

/**
 * The geolocation-compliance jobs: the launcher, a LOGIN through the page bridge and the stand-in POS API.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationJobsTest {
    /**
     * Handed straight to a receiver's onReceive, so no system delivery or registration is
     * involved.
     */
    private static final Intent CHANGE = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BetdroidApplication app;
    /**
     * Goes into the LOGIN payload and tags every request the server logs for it; a test that
     * changes it must do so before the login it wants to observe.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        InterceptorLoginHandler.isLoggedIn = false;
        StubServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = BetdroidApplication.instance();
        assertTrue(Lobby.idleUntil(() -> app.isValidSate(), 10));
        // The nanosecond suffix keeps successive tests' sessions apart, so requests an earlier
        // test left in the shared log are not counted.
        session = "geo-" + System.nanoTime();
    }

    private GeoLocationManager login(String userToken) throws Exception {
        // The user token is pasted into the JSON unescaped, so it must hold no quote or backslash;
        // tests pick an empty token or a "locked-" prefix to get different server answers.
        send("{\"eventName\":\"LOGIN\",\"parameters\":{\"sessionToken\":\"" + session + "\",\"userToken\":\""
                + userToken + "\"}}");
        return app.getGeoLocationManager();
    }

    private void send(String json) throws Exception {
        Lobby.send(activity.webContainer.getWebView(), json);
    }

    /** This test's calls to the stand-in POS API, as "METHOD endpoint[?query] body". */
    private List<String> calls() {
        List<String> mine = new ArrayList<>();
        synchronized (GeoRoutes.calls) {
            for (String call : GeoRoutes.calls) {
                // The trailing space makes the match exact: with session "geo-5", "geo-5 GET
                // detection/location?tokenId=a-1" yields "GET detection/location?tokenId=a-1",
                // while an entry of "geo-5-2" is skipped.
                if (call.startsWith(session + " ")) {
                    mine.add(call.substring(session.length() + 1));
                }
            }
        }
        return mine;
    }

    /** Lets the HTTP replies (background thread) and what they post to the main looper run, without moving time. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pass(int seconds) throws Exception {
        // Advances the fake clock and runs each task due within it; the settle that follows lets a
        // request fired by such a task get its reply. pass(59) then pass(1) reaches a 60-second
        // timer exactly on the second step.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        settle();
    }

    private String call(int n) throws Exception {
        // n is zero-based, so call(0) waits for one logged request; about 40 settles, roughly 12
        // s, pass before the test fails with the list so far.
        for (int i = 0; i < 40 && calls().size() <= n; i++) {
            settle();
        }
        if (calls().size() <= n) {
            fail("no call " + n + " in " + calls());
        }
        return calls().get(n);
    }

    private static JSONObject body(String call) throws JSONException {
        // Parses from the first brace, so the call must carry a JSON body; for a bodyless GET
        // indexOf gives -1 and substring throws.
        return new JSONObject(call.substring(call.indexOf('{')));
    }

    /** What the compliance client reported in an update request. */
    private static JSONObject located(String update) throws JSONException {
        // Flag 0 is Base64 DEFAULT; the compliance client used here encodes a JSON object this
        // way, so decoding yields the reason and custom fields it was given.
        return new JSONObject(new String(Base64.decode(body(update).getString("encryptedGeoComplyResponse"), 0)));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String nextTokenId(String tokenId) {
        // Increments the number after the last dash: "tok-7" gives "tok-8". Without a dash, dash
        // becomes 0 and the whole id is parsed, so "41" gives "42"; a non-numeric tail throws
        // NumberFormatException.
        int dash = tokenId.lastIndexOf('-') + 1;
        return tokenId.substring(0, dash) + (Integer.parseInt(tokenId.substring(dash)) + 1);
    }

    @Test
    public void loginRunsTheCycleAndLogoutStopsIt() throws Exception {
        GeoLocationManager manager = login("u1");
        assertTrue(call(0).startsWith("POST detection/initialize"));
        String update = call(1);
        assertTrue(update.startsWith("POST detection/location"));
        JSONObject located = located(update);
        assertEquals("Login", located.getString("reason"));
        JSONObject fields = located.getJSONObject("custom_fields");
        assertFalse(fields.getString("session_key").isEmpty());
        assertTrue(fields.getString("time_of_occurrence").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
        assertTrue(fields.getString("userPhoneNumber").startsWith("555"));

        // After the two login requests, 59 fake seconds bring nothing and the 60th brings a GET
        // for the next token id, then an update whose reason is gl_reason instead of "Login".
        settle();
        pass(59);
        assertEquals(2, calls().size());
        pass(1);
        assertEquals("GET detection/location?tokenId=" + nextTokenId(body(update).getString("tokenId")), call(2).trim());
        assertEquals("1", field(manager, "minLocFlag"));
        assertEquals(activity.getString(R.string.gl_reason), located(call(3)).getString("reason"));

        send("{\"eventName\":\"LOGOUT\"}");
        assertTrue(manager.isGeoComplieClientIsStopped());
        pass(120);
        assertEquals(4, calls().size());
    }

    @Test
    public void killStopsUnlessConfigIgnoresIt() throws Exception {
        GeoLocationManager manager = login("");
        // An empty token makes initialize answer with a Kill command, as the POS client test below
        // shows, and the manager stops the client.
        assertEquals("POST detection/initialize {}", call(0).trim());
        settle();
        assertTrue(manager.isGeoComplieClientIsStopped());

        AppConfig.instance().getFeaturesConfig().setIgnoreKillCommand(true);
        session = session + "-2";
        manager = login("");
        call(0);
        settle();
        // Reset before the assertion, so a failing check does not leave the flag on for later
        // tests.
        AppConfig.instance().getFeaturesConfig().setIgnoreKillCommand(false);
        assertFalse(manager.isGeoComplieClientIsStopped());
    }

    @Test
    public void clientFailureIsReportedUnlessStopped() throws Exception {
        GeoLocationManager manager = login("u3");
        call(1);
        GeoComplyClient client = manager.getGeoComplyClient();
        // With no license the client answers on the main looper through onGeolocationFailed with
        // code 3; the manager reports that as the third request, with errorCode and errorMessage.
        client.setLicense(null);
        client.requestGeolocation();
        JSONObject error = body(call(2));
        assertEquals(GeoComplyClient.ERROR_LICENSE_MISSING, error.getInt("errorCode"));
        assertEquals("License is missing", error.getString("errorMessage"));

        manager.stopGeoLocation();
        client.requestGeolocation();
        pass(120);
        assertEquals(3, calls().size());
    }

    @Test
    public void httpFailureResendsTheRequestAfter30Seconds() throws Exception {
        session = "expired-" + session;
        login("u4");
        String first = call(0);
        settle();
        // The failed request is resent unchanged after exactly 30 seconds: nothing at 29, an
        // identical entry at 30.
        pass(29);
        assertEquals(1, calls().size());
        pass(1);
        assertEquals(first, call(1));
    }

    @Test
    public void lockedAccountIsLoggedOutThroughTheWeb() throws Exception {
        // A "locked-" token gets 401 with the locked flag, as the POS client test shows; the app
        // then loads a URL carrying a LOGOUT event into the web view, and no request follows
        // within 60 seconds.
        login("locked-u5");
        call(0);
        settle();
        assertTrue(shadowOf(activity.webContainer.getWebView()).getLastLoadedUrl().contains("{\"eventName\":\"LOGOUT\"}"));
        pass(60);
        assertEquals(1, calls().size());
    }

    @Test
    public void backgroundDropsThePendingCheckAndForegroundForcesOne() throws Exception {
        login("u6");
        call(1);
        settle();
        // In the background the 60-second poll does not run, so 120 seconds add nothing; restart()
        // then forces a GET and an update whose reason is gl_reason plus "-Background-GeoPool".
        controller.pause().stop();
        assertTrue(app.isAppisInBackground());
        pass(120);
        assertEquals(2, calls().size());

        controller.restart();
        assertTrue(call(2).startsWith("GET detection/location"));
        assertEquals(activity.getString(R.string.gl_reason) + "-Background-GeoPool", located(call(3)).getString("reason"));
    }

    @Test
    public void connectivityChangeAfterTheFirstLooksUpTheIpAfterTheDelay() throws Exception {
        login("u7");
        call(1);
        settle();
        // The first connectivity change brings no request even after 10 seconds; a second change
        // triggers a GET 5 seconds later: none at 4, one at 5.
        IpChangeReciever receiver = new IpChangeReciever(activity);
        receiver.onReceive(app, CHANGE);
        pass(10);
        assertEquals(2, calls().size());
        receiver.onReceive(app, CHANGE);
        pass(4);
        assertEquals(2, calls().size());
        pass(1);
        assertTrue(call(2).startsWith("GET detection/location"));
    }

    @Test
    public void vpnChangeWhileLoggedInTriggersTheGeoIpCall() throws Exception {
        login("u8");
        call(1);
        settle();
        app.setFromLogin(false);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        new VPNchangeReciever(activity).onReceive(app, CHANGE);
        assertTrue(call(2).startsWith("GET detection/location"));
    }

    @Test
    public void ipReceiverFollowsLoginAndLogout() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Copied before login so the callback login registers can be found by difference; exactly
        // one is expected.
        Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        login("u9");
        Set<ConnectivityManager.NetworkCallback> added = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        added.removeAll(callbacks);
        assertEquals(1, added.size());
        call(1);
        settle();
        ConnectivityManager.NetworkCallback callback = added.iterator().next();
        callback.onAvailable(cm.getActiveNetwork());
        settle();
        assertEquals(2, calls().size());
        callback.onAvailable(cm.getActiveNetwork());
        assertTrue(call(2).startsWith("GET detection/location"));

        send("{\"eventName\":\"LOGOUT\"}");
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(callback));
    }

    @Test
    public void oldReceiverRequestsGeolocationOnChangedIp() throws Exception {
        login("u10");
        call(1);
        settle();
        app.setFromLogin(false);
        Prefs.setIpAddress(activity, "192.0.2.1");
        new IpChangeReciever_old().onReceive(activity, CHANGE);
        assertTrue(call(2).startsWith("POST detection/location"));
    }

    @Test
    public void posApiClientRoutesAnswersByStatusAndCode() throws Exception {
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        // Outcomes go to a blocking queue and each check polls it for up to 10 seconds; a timeout
        // yields null and fails the assertEquals.
        GeoLocationResponseListener listener = new GeoLocationResponseListener() {
            @Override
            public void onRequestSuccess(String url, JSONObject json) throws JSONException {
                out.add("ok " + json.getString("command"));
                json.getJSONObject("Attributes");
            }

            @Override
            public void onRequestFaild(String url, int status, boolean isLockedNow) {
                out.add(status + " " + isLockedNow);
            }
        };
        JSONPosApiGeoLocationClient client = new JSONPosApiGeoLocationClient(AppConfig.instance());
        client.execute(new JSONInitializeRequest(session, "u", listener));
        assertEquals("ok FetchLocation", out.poll(10, TimeUnit.SECONDS));
        // One initialize with an empty token gives two callbacks in order: a success with command
        // Kill, then a failure with status 3, not locked.
        client.execute(new JSONInitializeRequest(session, "", listener));
        assertEquals("ok Kill", out.poll(10, TimeUnit.SECONDS));
        assertEquals("3 false", out.poll(10, TimeUnit.SECONDS));
        client.execute(new JSONInitializeRequest(session, "locked-u", listener));
        assertEquals("401 true", out.poll(10, TimeUnit.SECONDS));
        client.execute(new JSONCheckLocationRequest(session, "u", listener, "unknown", null));
        assertEquals("400 false", out.poll(10, TimeUnit.SECONDS));

        MgmDataConfig pos = SingleInitConfig.instance().getFinalDataTobeLoaded();
        String url = pos.getBaseUrlAccount();
        // Port 1 on loopback normally has no listener, so the connection fails; the base URL lives
        // in a shared config singleton and is restored in finally so later tests reach the server
        // again.
        pos.setBaseUrlAccount("http://127.0.0.1:1");
        try {
            new JSONPosApiGeoLocationClient(AppConfig.instance()).execute(new JSONInitializeRequest(session, "u", listener));
            assertEquals("2 false", out.poll(10, TimeUnit.SECONDS));
        } finally {
            pos.setBaseUrlAccount(url);
        }
    }

    @Test
    public void posApiClientReportsAFailureWithAnyOtherCode() throws Exception {
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        // without a user token the wallet service answers 401 {"code": 401}
        new JSONPosApiClient(AppConfig.instance()).execute("Wallet.svc", new JSONGeoLocationBaseRequest(session, "", null) {
            @Override
            public String getEndpoint() {
                return "Balance";
            }

            @Override
            public void onRequestFailed(String url, int status, boolean isLockedNow) {
                out.add(status + " " + isLockedNow);
            }
        });
        assertEquals("401 false", out.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void clientThatCannotStartIsReportedAndAMissingClientStops() throws Exception {
        GeoLocationManager manager = login("u11");
        call(1);
        Field client = GeoLocationManager.class.getDeclaredField("geoComplyClient");
        client.setAccessible(true);
        // The private client is swapped for one whose requestGeolocation always throws; at the
        // next 60-second poll the GET comes first, then a POST to detection/error carrying the
        // exception's message.
        client.set(manager, new GeoComplyClient(activity) {
            @Override
            public void requestGeolocation() throws GeoComplyClientException {
                throw new NetworkConnectionException("No network");
            }
        });
        pass(60);
        call(2);
        String error = call(3);
        assertTrue(error.startsWith("POST detection/error"));
        assertEquals("No network", body(error).getString("errorMessage"));

        // With no client and beacons enabled, stopGeoLocation must still mark the manager stopped;
        // the beacons flag is reset in finally whatever happens.
        client.set(manager, null);
        AppConfig.instance().getFeaturesConfig().setEnableBeacons(true);
        try {
            manager.stopGeoLocation();
        } finally {
            AppConfig.instance().getFeaturesConfig().setEnableBeacons(false);
        }
        assertTrue(manager.isGeoComplieClientIsStopped());
    }
}
