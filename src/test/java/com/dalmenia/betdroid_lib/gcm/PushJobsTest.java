/*
 * Tests push handling in Robolectric: registering with Firebase and the POS server, and turning
 * data messages into notifications whose tap intents open the main activity with payload extras.
 * They also launch with those extras to check the navigation messages sent to the lobby, and route
 * deep links and push links. Messages to the page are read through ShadowToWebView, whose list
 * setUp clears. tearDown resets the sensitive-page flag, the deep-link domain check and the
 * session, since these live in singletons shared between tests.
 */
package com.dalmenia.betdroid_lib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.ShadowToWebView;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.deeplinking.actions.WrapperAction;
import com.dalmenia.betdroid_lib.eventbus.GcmEvent;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.wrapper_handler.SensitivePageHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Push registration, incoming push messages, and the links and payloads the lobby is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowToWebView.class)
public class PushJobsTest {

    private final Context app = BetdroidApplication.instance();

    @Before
    public void setUp() {
        StubServer.start();
        ShadowToWebView.SENT.clear();
    }

    @After
    public void tearDown() {
        SensitivePageHandler.getInstance().setNotificationSensitive(false);
        AppConfig.instance().getGeneralConfig().setEnableDeepLinkDomains(false);
        Session.instance().setAuthorized(false);
        Session.instance().expire();
    }

    private GcmEvent lastGcmEvent() {
        // Registration progress is posted as a sticky event, so the latest one can be read back
        // from the bus at any time.
        return BetdroidApplication.instance().getEventBus().getStickyEvent(GcmEvent.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registrationSendsTokenToPosAndStoresIt() throws Exception {
        AppGcmHelper.registerOnGCM(app);
        assertEquals(GcmEvent.EventType.REGISTRATION_STARTED, lastGcmEvent().getType());
        // Firebase cannot fetch a token here (MISSING_INSTANCEID_SERVICE): nothing finishes
        Lobby.idleUntil(() -> false, 1);
        // A second of looping leaves the sticky event at the started state.
        assertEquals(GcmEvent.EventType.REGISTRATION_STARTED, lastGcmEvent().getType());

        // the token Firebase would hand over, given to the same code
        Session.instance().setPosSession(new PosSession("session-1", "user-1"));
        Session.instance().setAuthorized(true);
        // The private method that takes the token is reached by reflection; it returns an
        // AsyncTask that the test executes itself.
        Method register = AppGcmHelper.class.getDeclaredMethod("registerGCMRegId", Context.class, String.class);
        register.setAccessible(true);
        ((AsyncTask<Void, Void, String>) register.invoke(null, app, "token-1")).execute();
        // Success shows as REGISTRATION_FINISHED carrying the token, a PosManager log line with
        // the server's registered answer, and isRegistered returning true.
        assertTrue(Lobby.idleUntil(() -> lastGcmEvent().getType() == GcmEvent.EventType.REGISTRATION_FINISHED, 10));
        assertTrue(lastGcmEvent().isSuccess());
        assertEquals("token-1", lastGcmEvent().getToken());
        assertTrue(ShadowLog.getLogsForTag("PosManager").stream().anyMatch(l -> l.msg.contains("\"registered\": true")));
        assertTrue(AppGcmHelper.isRegistered(app));

        SharedPreferences prefs = app.getSharedPreferences("app_gcm_prefs", Context.MODE_PRIVATE);
        // After clearing, the key is gone from the preferences file yet getRegistrationId still
        // returns token-1, so the id is not read only from that key; updateKeys then writes it
        // back.
        AppGcmHelper.clearRegistrationId(app);
        assertFalse(prefs.contains(AppGcmHelper.REG_ID));
        assertEquals("token-1", AppGcmHelper.getRegistrationId(app));
        AppGcmHelper.updateKeys();
        assertEquals("token-1", prefs.getString(AppGcmHelper.REG_ID, null));
    }

    /**
     * Builds a data message from key and value arguments that must come in pairs. It hands the
     * message to a freshly set-up listener service and returns every notification now posted.
     */
    private List<Notification> receive(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        AppGcmListenerService service = Robolectric.setupService(AppGcmListenerService.class);
        service.onMessageReceived(message.build());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // The intent saved in the content PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void betResultPushOpensHomeWithPayload() {
        // The title and message become the notification text, while the payload travels to the
        // main activity under betresult_payload_key.
        List<Notification> shown = receive("betresult_payload", "{\"betId\":7}", "title", "Bet won", "message", "You won");
        assertEquals(1, shown.size());
        assertEquals("Bet won", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent intent = tapIntent(shown.get(0));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"betId\":7}", intent.getStringExtra("betresult_payload_key"));
        // Exactly one extra, so title and message are not copied into the tap intent.
        assertEquals(1, intent.getExtras().size());
    }

    @Test
    public void eachHandlerTakesOnlyItsKeys() {
        // One message with two known keys yields two notifications, one per handler, while the
        // unknown key adds none.
        List<Notification> shown = receive("free_bet_payload", "{}", "deep_link", "http://127.0.0.1:18080/lobby/x",
                "unknown", "ignored");
        assertEquals(2, shown.size());
        assertTrue(shown.stream().anyMatch(n -> tapIntent(n).hasExtra("free_bet_payload_key")));
        assertTrue(shown.stream().anyMatch(n -> tapIntent(n).hasExtra(WrapperAction.DEEP_LINK)));
    }

    @Test
    public void sensitivePageSuppressesNotifications() {
        SensitivePageHandler.getInstance().setNotificationSensitive(true);
        // With the sensitive flag set, keys that would each post a notification produce none.
        assertEquals(Collections.emptyList(), receive("autoCashoutType", "full", "live_alert_payload", "{}"));
    }

    /**
     * Waits for start-up to end, launches the main activity with the given extras, then reports
     * the page ready so the pending payloads are sent.
     */
    private MainActivity launchWith(Intent extras) throws Exception {
        Lobby.settle();
        Intent intent = new Intent(app, MainActivity.class).putExtras(extras);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Lobby.send(activity.webContainer.getWebView(), "{\"eventName\":\"APP_INITIALIZED\"}");
        return activity;
    }

    @Test
    public void launchWithPayloadsNavigatesTheLobby() throws Exception {
        launchWith(new Intent().putExtra("betresult_payload_key", "{\"betId\":7}")
                .putExtra("autoCashoutType", "full")
                .putExtra("free_bet_payload_key", "{\"id\":1}")
                .putExtra("live_alert_payload_key", "{\"eventId\":3}")
                .putExtra(WrapperAction.DEEP_LINK, "http://127.0.0.1:18080/lobby/promo"));
        // Each extra produces its own message: bet id, cash-out type, free bets, live-alert event
        // id, and the deep link as a NAVIGATE_TO URL.
        assertEquals(7, ShadowToWebView.last("BetScreenNavigation").getJSONObject("parameters").getInt("betId"));
        assertEquals("full", ShadowToWebView.last("MyBetsNavigation").getJSONObject("parameters").getString("autoCashoutType"));
        assertNotNull(ShadowToWebView.last("openFreeBets"));
        assertEquals(3, ShadowToWebView.last("LiveAlertScreenNavigation").getJSONObject("parameters").getInt("eventId"));
        assertEquals("http://127.0.0.1:18080/lobby/promo",
                ShadowToWebView.last("NAVIGATE_TO").getJSONObject("parameters").getString("URL"));
    }

    @Test
    public void malformedPayloadSendsNothing() throws Exception {
        // A payload cut off mid-JSON sends no bet navigation and does not stop the launch.
        launchWith(new Intent().putExtra("betresult_payload_key", "{\"betId\":"));
        assertNull(ShadowToWebView.last("BetScreenNavigation"));
    }

    /**
     * Clears the record, runs the navigation and delivers posted work, then returns the URL of the
     * last NAVIGATE_TO message, or null when none was sent.
     */
    private String sentUrl(Runnable navigation) throws Exception {
        ShadowToWebView.SENT.clear();
        navigation.run();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject sent = ShadowToWebView.last("NAVIGATE_TO");
        return sent == null ? null : sent.getJSONObject("parameters").getString("URL");
    }

    private String pushNavigation(String link) throws Exception {
        return sentUrl(() -> DeepLinkHandler.getInstance().handlePushNavigation(link));
    }

    @Test
    public void deepLinksNavigateTheLobby() throws Exception {
        MainActivity activity = Lobby.start();
        DeepLinkHandler handler = DeepLinkHandler.getInstance();
        String link = "http://127.0.0.1:18080/lobby/a?q=\"x\"";
        // A link on the lobby host is sent unchanged, quotes included, with the current language
        // alongside.
        assertEquals(link, sentUrl(() -> handler.handleDeepLink(link)));
        assertEquals(LocaleHelper.getCurrentLanguage(),
                ShadowToWebView.last("NAVIGATE_TO").getJSONObject("parameters").getString("language"));
        // With state nj saved, a site link gets the state subdomain inserted into its host.
        Prefs.setLastStateCode(app, "nj");
        assertEquals("https://sports.nj.betdroid.test/en", sentUrl(() -> handler.handleDeepLink("https://sports.betdroid.test/en")));
        // Push links carry the target either URL-encoded in openInappBrowser or plain in
        // deep_link_value; both reach the lobby as the plain URL.
        assertEquals("http://127.0.0.1:18080/lobby/b",
                pushNavigation("bwinex://open?openInappBrowser=http%3A%2F%2F127.0.0.1%3A18080%2Flobby%2Fb"));
        assertEquals("http://127.0.0.1:18080/lobby/c",
                pushNavigation("betdroid://navigation?deep_link_value=http://127.0.0.1:18080/lobby/c"));

        // With the domain check on, a link to an unknown host sends nothing to the lobby.
        AppConfig.instance().getGeneralConfig().setEnableDeepLinkDomains(true);
        assertNull(sentUrl(() -> handler.handleDeepLink("https://unknown.example.org/x")));
        // Earlier start records are cleared so the checks below see only what these push links
        // start.
        shadowOf(activity).clearNextStartedActivities();
        // An openinbrowser link to an unknown host starts nothing, while one to the lobby host
        // starts a view intent with the decoded URL; neither navigates the lobby.
        assertNull(pushNavigation("bwinex://open?openinbrowser=https%3A%2F%2Fhelp.example.org%2F"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(pushNavigation("bwinex://open?openinbrowser=http%3A%2F%2F127.0.0.1%3A18080%2Fhelp"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/help", browser.getDataString());
    }
}
