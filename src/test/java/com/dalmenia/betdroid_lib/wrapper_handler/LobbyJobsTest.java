/*
 * Drives the lobby's web-event handlers end to end under Robolectric. Each test starts
 * MainActivity through Lobby and sends JSON events into the page bridge as the web page would. It
 * then checks the effects in Prefs, Session and other singletons, and in dialogs, toasts,
 * broadcasts, started intents and the last URL loaded into the WebView, which is how answers to
 * the web are observed. Idle, session and rate-app behaviour is set up by editing the shared
 * FeaturesConfig and FeedbackConfig before the event. Timed behaviour is reached by advancing the
 * main looper's clock.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.CustomUserAgentConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeedbackConfig;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.tracking.WrapperAppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.ui.fragment.FastLoginDialogFragment;
import com.dalmenia.betdroid_lib.util.Broadcast;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.slidergamelib.SliderGameManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The lobby's web-event jobs, each driven through the launcher and the page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {

    /**
     * Login event with session token s1 and credentials ann/pw, which the login tests later find
     * in Session and AutoLoginHelper.
     */
    static final String LOGIN = "{\"eventName\":\"LOGIN\",\"parameters\":{\"sessionToken\":\"s1\",\"userToken\":\"u1\","
            + "\"username\":\"ann\",\"password\":\"pw\"}}";
    private MainActivity activity;

    @Before
    public void setUp() {
        // isLoggedIn is static and outlives a test, so it is reset before the activity starts.
        InterceptorLoginHandler.isLoggedIn = false;
        activity = Lobby.start();
    }

    private void send(String json) throws Exception {
        Lobby.send(activity.webContainer.getWebView(), json);
    }

    private String lastToWeb() {
        // Messages to the page show up as loaded URLs, so the latest one is the latest message
        // sent to the web.
        return shadowOf(activity.webContainer.getWebView()).getLastLoadedUrl();
    }

    private FeaturesConfig features() {
        // Returns the shared config object, so setters called on it change what the handlers read
        // without any other wiring.
        return AppConfig.instance().getFeaturesConfig();
    }

    @Test
    public void loginOpensSessionAndIdleTimeoutLogsOutThroughWeb() throws Exception {
        // An idle timeout of 60 with a warning 10 before it puts the warning dialog at 50 seconds
        // and the timeout dialog at 60, which the looper steps below reach; session timeout 0
        // keeps the session dialog out of the way.
        features().setIdleTimeout(60);
        features().setIdleTimeoutWarnBefore(10);
        features().setSessionTimeout(0);
        send(LOGIN);
        assertTrue(InterceptorLoginHandler.isLoggedIn);
        assertEquals("isLoggedIn", Prefs.getIsLoggedIn());
        assertEquals("s1", Session.instance().getPosSession().getPosTokens().getSessionToken());
        assertEquals("pw", AutoLoginHelper.getInstance().getInMemoryCredentials().second);

        // Advances the main looper clock 50 seconds, that is 60 minus 10, to reach the warning.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals(LocaleHelper.getString(activity, R.string.idle_timeout_warn_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Ten more seconds reach the full 60 and the timeout dialog.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocaleHelper.getString(activity, R.string.idle_timeout_msg), shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the logout message reaches the page before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastToWeb().contains("\"LOGOUT\""));
    }

    @Test
    public void sessionTimeDialogRepeatsEverySessionPeriod() throws Exception {
        features().setIdleTimeout(0);
        // With a 60-second session period the dialog is due at 60 and 120 seconds, and its message
        // counts elapsed time: 0 h 1 m, then 0 h 2 m.
        features().setSessionTimeout(60);
        send(LOGIN);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("0 h 1 m"));
        // Dismissing the dialog and reaching the next period shows the same dialog object again
        // with an updated message.
        dialog.dismiss();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("0 h 2 m"));
    }

    @Test
    public void logoutExpiresSessionButSystemLogoutKeepsIt() throws Exception {
        features().setAutoClearCredentialsTimeout(24);
        Prefs.setFingerprintLogin(activity, true);
        send(LOGIN);
        // A system logout keeps the login flag and the session valid. Only the plain LOGOUT that
        // follows clears them and turns fingerprint login off.
        send("{\"eventName\":\"LOGOUT\",\"parameters\":{\"systemLogout\":true}}");
        assertTrue(InterceptorLoginHandler.isLoggedIn);
        assertTrue(Session.instance().isValid());

        send("{\"eventName\":\"LOGOUT\"}");
        assertFalse(InterceptorLoginHandler.isLoggedIn);
        assertFalse(Session.instance().isValid());
        assertFalse(Prefs.isFingerprintLogin(activity));
    }

    @Test
    public void loginFailedWithCode600ClearsCredentials() throws Exception {
        send(LOGIN);
        Prefs.setEncryptedUserCredentials(activity, "secret");
        // Error code 601 leaves the stored credentials alone, while 600 clears them. Here 600 is
        // sent as a string, so the handler has to accept the code as text as well as a number.
        send("{\"eventName\":\"LOGIN_FAILED\",\"parameters\":{\"errorCode\":601}}");
        assertEquals("secret", Prefs.getEncryptedUserCredentials(activity));
        send("{\"eventName\":\"LOGIN_FAILED\",\"parameters\":{\"errorCode\":\"600\"}}");
        assertNull(Prefs.getEncryptedUserCredentials(activity));
        // The in-memory credentials from the login are cleared too, not only the stored encrypted
        // ones.
        assertNull(AutoLoginHelper.getInstance().getInMemoryCredentials().first);
    }

    @Test
    public void applicationSettingsAnswerEnabledFeaturesAndStoreUpdates() throws Exception {
        // Auto login on and touch ID off: the answer lists keepMeSignedInEnabled and leaves out
        // isTouchIDLoginEnabled, so only enabled features are reported.
        features().setEnableAutoLogin(true);
        features().setEnableTouchID(false);
        send("{\"eventName\":\"GET_APPLICATION_SETTINGS\"}");
        assertTrue(lastToWeb().contains("SET_APPLICATION_SETTINGS"));
        assertTrue(lastToWeb().contains("keepMeSignedInEnabled"));
        assertFalse(lastToWeb().contains("isTouchIDLoginEnabled"));

        // An update from the page lands in Prefs, not in FeaturesConfig.
        send("{\"eventName\":\"UPDATE_APPLICATION_SETTINGS\",\"parameters\":{\"keepMeSignedInEnabled\":true}}");
        assertTrue(Prefs.isAutoLogin(activity));
    }

    @Test
    public void languageSwitchUpdatesLocaleTrackingAndSliderGame() throws Exception {
        // The raw value is stored as the web language, while the slider game and the tracker are
        // checked against LocaleHelper's current language, not against "de".
        send("{\"eventName\":\"LanguageUpdated\",\"parameters\":{\"newLanguage\":\"de\"}}");
        assertEquals("de", Prefs.getWebLangPref(activity));
        assertEquals(LocaleHelper.getCurrentLanguage(), SliderGameManager.getLocale());
        assertTrue(TrackerHandler.getInstance().getEvents().contains("updateLanguage:" + LocaleHelper.getCurrentLanguage()));
    }

    @Test
    public void stateSwitchStoresNewStateAndSameStateShowsToast() throws Exception {
        // Sending the code already stored only shows a toast; a different code, zz, is stored and
        // marks the state switch on both the application and the web container.
        String state = Prefs.getLastStateCode(activity);
        send("{\"eventName\":\"Location\",\"parameters\":{\"stateCode\":\"" + state + "\"}}");
        assertEquals("You are already in same state", ShadowToast.getTextOfLatestToast());

        send("{\"eventName\":\"Location\",\"parameters\":{\"stateCode\":\"zz\"}}");
        assertEquals("zz", Prefs.getLastStateCode(activity));
        assertTrue(BetdroidApplication.instance().isStateSwitch);
        assertTrue(activity.webContainer.isStateSwitchDone);
    }

    @Test
    public void betPlacedCountsBetsAndOpensRateAppAtStep() throws Exception {
        // One step of 0 days and 2 bets: the first successful bet only raises placedBets to 1, and
        // the second reaches 2 and opens rate-app, recorded as shownTimes 1.
        AppConfig.instance().setFeedbackConfig(new Gson().fromJson(
                "{\"enable\":true,\"maxCancelCount\":3,\"cfg\":[{\"days\":0,\"bets\":2}]}", FeedbackConfig.class));
        // Resets the rating flag and the stored feedback so counting starts from zero whatever
        // earlier tests left behind.
        Prefs.setRatingGiven(activity, false);
        Prefs.clearRatingFeedback(activity);
        String bet = "{\"eventName\":\"BETPLACED\",\"parameters\":{\"isSuccessful\":true}}";
        send(bet);
        assertTrue(Prefs.getRatingFeedback(activity).contains("\"placedBets\":1"));
        send(bet);
        // Opening rate-app is posted to the main looper, so it is run before the tracker and the
        // prefs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrackerHandler.getInstance().getEvents().contains("rateTheApp:RateTheAppOpen"));
        assertTrue(Prefs.getRatingFeedback(activity).contains("\"shownTimes\":1"));
    }

    @Test
    public void userBalanceIsStoredAndBroadcast() throws Exception {
        // A one-element array lets the anonymous receiver count calls; exactly one broadcast is
        // expected for the balance event.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(Broadcast.Event.MY_BALANCE_UPDATED.mAction));
        // The amount arrives as the string "12.5" and is stored as the number 12.5, compared with
        // zero tolerance.
        send("{\"eventName\":\"UserBalance\",\"parameters\":{\"amount\":\"12.5\",\"currencyCode\":\"EUR\"}}");
        assertEquals(1, received[0]);
        assertEquals(12.5, BetdroidApplication.instance().getUserData().getBalance().getAmount(), 0);
        send("{\"eventName\":\"ScreenNameUpdated\",\"parameters\":{\"screenName\":\"ann\"}}");
        assertEquals("ann", SliderGameManager.getScreenName());
    }

    @Test
    public void sensitivePageSetsFlags() throws Exception {
        // The flag follows the parameter both ways, so a later false clears an earlier true.
        send("{\"eventName\":\"SENSITIVE_PAGE\",\"parameters\":{\"isSensitiveForPushNotifications\":true}}");
        assertTrue(SensitivePageHandler.getInstance().isNotificationSensitive());
        send("{\"eventName\":\"SENSITIVE_PAGE\",\"parameters\":{\"isSensitiveForPushNotifications\":false}}");
        assertFalse(SensitivePageHandler.getInstance().isNotificationSensitive());
    }

    @Test
    public void registrationAppliesUserAgentAndOffersFastLogin() throws Exception {
        WebSettings ua = activity.webContainer.getWebView().getSettings();
        // The registration screen applies the configured user agent Reg/1 to the WebView; the
        // login at the end must leave a different one in place.
        features().setCustomUserAgentConfig(new Gson().fromJson(
                "{\"enableUserAgent\":true,\"userAgentValue\":\"Reg/1\"}", CustomUserAgentConfig.class));
        send("{\"eventName\":\"Registration_Screen_Active\"}");
        assertEquals("Reg/1", ua.getUserAgentString());

        features().setEnableTouchID(true);
        // The campaign payload is set so the check can show POST_REGISTRATION clears it to an
        // empty string; with touch ID enabled, registration turns on fingerprint login and shows
        // the fast-login dialog.
        Prefs.setCampaignPayload("wmid=1");
        send("{\"eventName\":\"POST_REGISTRATION\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("isRegistration", Prefs.isRegistrationDone());
        assertEquals("", Prefs.getCampaignPayload());
        assertTrue(Prefs.isFingerprintLogin(activity));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FastLoginDialogFragment));

        send(LOGIN);
        assertFalse("Reg/1".equals(ua.getUserAgentString()));
    }

    @Test
    public void shareMyBetOpensChooserAndResultTellsWeb() throws Exception {
        send("{\"eventName\":\"ShareMyBet\",\"parameters\":{\"text\":\"My bet\",\"url\":\"http://b/1\"}}");
        // The share goes out as a chooser that wraps the send intent in EXTRA_INTENT, with text
        // and url joined by a newline.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My bet\nhttp://b/1", share.getStringExtra(Intent.EXTRA_TEXT));
        // Feeding RESULT_OK back to the activity makes it tell the page the bet was shared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(lastToWeb().contains("BetSharedSuccessfully"));
    }

    @Test
    public void appInitializedAnswersLoginStateAndOpensCampaignDeepLinkOnce() throws Exception {
        Prefs.setCampaignPayload("wmid=1");
        // Sets the static deep link, which is reset to null at the end of the test so later tests
        // do not see it.
        WrapperAppsFlyerTracker.setDeepLinkUrlFromAppsFlyer("https://promo.example.com/offer");
        // With a campaign payload stored, CCB_INITIALIZED answers SET_WMID. APP_INITIALIZED
        // answers the login state at once and navigates to the deep link after a delay that the
        // 200 ms advance covers. It then clears isHandleWmid, so the navigation happens only once.
        send("{\"eventName\":\"CCB_INITIALIZED\"}");
        assertTrue(lastToWeb().contains("SET_WMID"));
        send("{\"eventName\":\"APP_INITIALIZED\"}");
        assertTrue(lastToWeb().contains("IS_LOGGED_IN"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(lastToWeb().contains("NAVIGATE_TO"));
        assertFalse(BetdroidApplication.instance().isHandleWmid);
        WrapperAppsFlyerTracker.setDeepLinkUrlFromAppsFlyer(null);
    }

    @Test
    public void betsBeyondTheStepCountOpenRateAppOnceTheDaysHavePassed() throws Exception {
        AppConfig.instance().setFeedbackConfig(new Gson().fromJson(
                "{\"enable\":true,\"maxCancelCount\":3,\"cfg\":[{\"days\":1,\"bets\":2}]}", FeedbackConfig.class));
        Prefs.setRatingGiven(activity, false);
        // The stored state is already past the step: 3 bets and a last show 2 × 86400000 ms ago,
        // two days, which is beyond the 1-day step, so one more bet opens rate-app.
        Prefs.setRatingFeedback(activity, "{\"placedBets\":3,\"lastShowDate\":" + (System.currentTimeMillis() - 2 * 86400000L) + "}");
        send("{\"eventName\":\"BETPLACED\",\"parameters\":{\"isSuccessful\":true}}");
        assertTrue(Prefs.getRatingFeedback(activity).contains("\"shownTimes\":1"));
    }

    @Test
    public void userLogoutAfterASystemLogoutClearsFingerprintLoginAndStopsTheIdleTimer() throws Exception {
        features().setIdleTimeout(60);
        features().setIdleTimeoutWarnBefore(10);
        features().setSessionTimeout(0);
        features().setAutoClearCredentialsTimeout(24);
        Prefs.setFingerprintLogin(activity, true);
        send(LOGIN);
        // The system logout keeps the session and the second login reopens it. The explicit user
        // logout with systemLogout false must then clear fingerprint login and stop the idle
        // timer, so 70 seconds later, past the 60-second timeout, no timeout dialog is the latest
        // one.
        send("{\"eventName\":\"LOGOUT\",\"parameters\":{\"systemLogout\":true}}");
        send(LOGIN);
        send("{\"eventName\":\"LOGOUT\",\"parameters\":{\"systemLogout\":false}}");
        assertFalse(Prefs.isFingerprintLogin(activity));
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(LocaleHelper.getString(activity, R.string.idle_timeout_msg)));
    }
}
