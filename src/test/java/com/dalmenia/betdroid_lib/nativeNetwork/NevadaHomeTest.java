/*
 * Robolectric tests of MainActivity when the last state code is NV: start-up against NevadaRoutes
 * on the StubServer, native login, page and event-bus events, API fault broadcasts and the
 * location timeout. setUp nulls the static instances of four services by reflection, sets the
 * state code and stadium config, grants location and enables GPS before building the activity. It
 * then posts NEVADA_INIT and waits until the /config call is logged, so every test starts from a
 * started session. Results are read from the web view's last loaded URL, from NevadaRoutes.CALLS
 * and from the latest AlertDialog.
 */
package com.dalmenia.betdroid_lib.nativeNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.data.DataPreloader;
import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.api_fault.ApiFaultReason;
import com.dalmenia.betdroid_lib.nativeNetwork.location.NevadaLocationService;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.ui.fragment.NevadaRateTheAppDialogFragment;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaNativeLoginActvity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.NevadaRoutes;
import stubserver.StubServer;

/** The launcher in the stadium state NV against the stand-in Nevada service: start, events, faults, location. */
@RunWith(RobolectricTestRunner.class)
public class NevadaHomeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        NevadaRoutes.CALLS.clear();
        // ResponseHanlderService keeps its instance in mInstance and the other three in instance;
        // nulling them makes the next getInstance build objects bound to this test's activity.
        for (Class<?> type : new Class<?>[]{ResponseHanlderService.class, NetWorkService.class, NevadaLocationService.class, DataPreloader.class}) {
            Field field = type.getDeclaredField(type == ResponseHanlderService.class ? "mInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Context app = BetdroidApplication.instance();
        // Waits until isValidSate returns true before changing prefs and config.
        assertTrue(Lobby.idleUntil(() -> BetdroidApplication.instance().isValidSate(), 10));
        Prefs.setLastStateCode(app, "NV");
        // Version 1.0.0 on env qa; the routes then live under /nevada/qa/.
        SingleInitConfig.instance().update(new Gson().fromJson("{stadiumStateConfig:{NV:{env:'qa',version:'1.0.0'}}}", DynaconConfigInfo.class));
        // Permission and GPS are set before the activity is built so location work can start
        // during start-up.
        shadowOf(BetdroidApplication.instance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.webContainer.getWebView();
        post(NevadaEvent.EventType.NEVADA_INIT);
        // The trailing space matches "/config" only as a whole path segment, since CALLS entries
        // put a space after the path.
        assertTrue(Lobby.idleUntil(() -> NevadaRoutes.CALLS.toString().contains("/config "), 15));
    }

    /**
     * Posts on the application event bus and idles the main looper so the handlers have run when
     * post returns.
     */
    private void post(NevadaEvent.EventType type) {
        BetdroidApplication.instance().getEventBus().post(new NevadaEvent(type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The form's children by index: 0 user name, 1 password, 2 submit, 3 forgot PIN; static so
     * NevadaServiceTest reuses it.
     */
    static LinearLayout form(NevadaNativeLoginActvity login) {
        return (LinearLayout) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Always logs in as nvplayer; the wait is not asserted, so callers check whether the login
     * finished or a dialog showed.
     */
    private void login(String password) throws Exception {
        NevadaNativeLoginActvity login = Robolectric.buildActivity(NevadaNativeLoginActvity.class).setup().get();
        LinearLayout form = form(login);
        ((EditText) form.getChildAt(0)).setText("nvplayer");
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        // The wait ends on whichever comes first, the login activity finishing or a dialog
        // appearing.
        Lobby.idleUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 10);
    }

    @Test
    public void nevadaInitLoadsLandingPageWithSessionId() throws Exception {
        // The landing URL carries the application's current session id as its last parameter.
        assertTrue(SingleInitConfig.LANDING_URL.endsWith("nvSessionId=" + BetdroidApplication.instance().getNvSessionId()));
        assertTrue(lastUrl(), Lobby.idleUntil(() -> SingleInitConfig.LANDING_URL.equals(lastUrl()), 10));
    }

    @Test
    public void stadiumStartAfterOneThatStoppedLoadsTheLobbyOnce() throws Exception {
        assertTrue(Lobby.idleUntil(() -> SingleInitConfig.LANDING_URL.equals(lastUrl()), 10));
        // a start refused as an unsupported version stops before the lobby loads
        SingleInitConfig.instance().update(new Gson().fromJson("{stadiumStateConfig:{NV:{env:'qa',version:'0.1.0'}}}", DynaconConfigInfo.class));
        post(NevadaEvent.EventType.NEVADA_INIT);
        assertTrue(Lobby.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10));
        assertEquals("This application version is not supported.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        SingleInitConfig.instance().update(new Gson().fromJson("{stadiumStateConfig:{NV:{env:'qa',version:'1.0.0'}}}", DynaconConfigInfo.class));
        // Loading a blank page first means the later landing URL check can only pass on a new
        // load.
        webView.loadUrl("about:blank");
        // The second NEVADA_INIT runs with 1.0.0 restored.
        post(NevadaEvent.EventType.NEVADA_INIT);
        assertTrue(Lobby.idleUntil(() -> SingleInitConfig.LANDING_URL.equals(lastUrl()), 10));
    }

    @Test
    public void postLoginSendsAfterLoginAndAskedServiceCalls() throws Exception {
        // 1234 is the password the routes accept for nvplayer.
        login("1234");
        // After a good login both the license call and a PUT to appversion with an AppVersion body
        // are logged.
        assertTrue(Lobby.idleUntil(() -> NevadaRoutes.CALLS.toString().contains("/geocomplylicense ")
                && NevadaRoutes.CALLS.toString().contains("PUT /nevada/qa/MobileService/api/player/appversion {\"AppVersion\":"), 10));
        // The web view stays on the landing page after login.
        assertEquals(SingleInitConfig.LANDING_URL, lastUrl());
    }

    @Test
    public void wrongPasswordStaysOnLoginScreen() throws Exception {
        login("0000");
        assertEquals("The user name or password is not correct.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A failed login never reaches the appversion call.
        assertFalse(NevadaRoutes.CALLS.toString().contains("/appversion "));
    }

    @Test
    public void forgotPinRegisterAndRateEvents() throws Exception {
        // NEVADA_LOGIN from the page starts the native login activity.
        Lobby.send(webView, "{\"eventName\":\"NEVADA_LOGIN\"}");
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NevadaNativeLoginActvity.class.getName(), loginIntent.getComponent().getClassName());
        LinearLayout form = form(Robolectric.buildActivity(NevadaNativeLoginActvity.class, loginIntent).setup().get());
        // Child 3 is the forgot-PIN control; it sends NEVADA_FORGOT_PIN to the page.
        form.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl().contains("NEVADA_FORGOT_PIN"));
        post(NevadaEvent.EventType.REGISTER);
        // Without camera permission REGISTER sends nothing and asks for CAMERA instead.
        assertFalse(lastUrl().contains("NEVADA_REGISTER"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(BetdroidApplication.instance()).grantPermissions(Manifest.permission.CAMERA);
        post(NevadaEvent.EventType.REGISTER);
        // Once the permission is granted, the same event reaches the page.
        assertTrue(lastUrl().contains("NEVADA_REGISTER"));
        Lobby.send(webView, "{\"eventName\":\"NEVADA_RATE_MYAPP\"}");
        // NEVADA_RATE_MYAPP adds the rate dialog under its class name as tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NevadaRateTheAppDialogFragment") instanceof NevadaRateTheAppDialogFragment);
    }

    @Test
    public void notAuthorizedFaultReauthenticatesAndOpensLogin() throws Exception {
        // A NotAuthorized fault is sent on the local broadcast action that the activity listens
        // to.
        Intent fault = new Intent("NEVADA_API_FAULT_EXCEPTION_HANLDER").putExtra("ExceptionType", ApiFaultReason.NotAuthorized);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(fault);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toFront = shadowOf(activity).getNextStartedActivity();
        // The flags must be exactly REORDER_TO_FRONT, bringing MainActivity forward.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, toFront.getFlags());
        // Cleared so the /authenticate check below can only match a call made after the fault.
        NevadaRoutes.CALLS.clear();
        // Delivering the intent as onNewIntent sends LOGOUT with systemLogout true to the page.
        controller.newIntent(toFront);
        assertTrue(lastUrl().contains("LOGOUT") && lastUrl().contains("\"systemLogout\":true"));
        assertTrue(Lobby.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15));
        assertEquals(NevadaNativeLoginActvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NevadaRoutes.CALLS.toString().contains("/authenticate "));
    }

    @Test
    public void locationTimeoutSendsSellBetAndShowsDialog() throws Exception {
        // No fix is simulated, so idling a second past TIMEOUT_MS lets the timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NevadaLocationService.TIMEOUT_MS + 1000));
        assertTrue(lastUrl(), lastUrl().contains("NEVADA_SELL_BET") && lastUrl().contains("TimedOut"));
        // The dialog title comes from the string resources the service loaded.
        assertEquals(StringResourcesService.stringResourcesMap.get("GeoLocation.LocationTimeOut"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void locationFixInTimeCancelsTimeout() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(36.17);
        location.setLongitude(-115.14);
        // A GPS fix delivered before the timeout; afterwards no NEVADA_SELL_BET may reach the
        // page.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NevadaLocationService.TIMEOUT_MS + 1000));
        assertFalse(lastUrl().contains("NEVADA_SELL_BET"));
    }
}
