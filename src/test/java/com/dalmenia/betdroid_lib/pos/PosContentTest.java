/*
 * Checks under Robolectric how site-core texts and the player balance reach the app. The first
 * test starts MainActivity through Lobby and expects the educational popup to show a site-core
 * message. It then sends a LanguageUpdated bridge message, expects German texts, and with an empty
 * SiteCoreData expects the popup to fall back to string resources. The second test logs in through
 * the bridge, pauses the activity and waits for the balance broadcast before reading the stored
 * balance. The third calls PosManager directly with a tokenless session, a null session, an empty
 * list and an unknown language.
 */
package com.dalmenia.betdroid_lib.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.freebet.FreeBet;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.betdroid_lib.util.Broadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** Site-core texts and the balance, read from the POS API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosContentTest {
    /**
     * Both tokens are non-empty, which is what lets Session.instance().isValid() pass after this
     * login; the third test uses empty tokens for the opposite case.
     */
    private static final String LOGIN = "{\"eventName\":\"LOGIN\",\"parameters\":{\"sessionToken\":\"s1\","
            + "\"userToken\":\"u1\",\"username\":\"ann\",\"password\":\"pw\"}}";

    /**
     * Session is a process-wide singleton, so a login left by one test would otherwise carry into
     * the next; every test starts logged out.
     */
    @Before
    public void setUp() {
        Session.instance().setPosSession(null);
        Session.instance().setAuthorized(false);
    }

    /**
     * Returns null while no AlertDialog has been shown, so polling lambdas can compare against it
     * without a null check. String.valueOf turns the dialog's CharSequence into a String, so
     * equals with a literal works.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void siteCoreTextsComeAtStartAndAgainInTheNewLanguage() throws Exception {
        MainActivity activity = Lobby.start();
        // no location permission: the educational popup shows the site-core text
        assertTrue(Lobby.idleUntil(() -> "We need your location to confirm that you may bet where you are."
                .equals(shownMessage()), 20));

        // The language change goes through the web view bridge the way the page sends it; the new
        // texts arrive asynchronously, hence the polling below.
        Lobby.send(activity.webContainer.getWebView(),
                "{\"eventName\":\"LanguageUpdated\",\"parameters\":{\"newLanguage\":\"de\"}}");
        assertTrue(Lobby.idleUntil(() -> "Standort freigeben".equals(BetdroidApplication.instance().getSiteCoreData()
                .getPlayStorePopUpContent("educational_popup_title")), 10));
        assertEquals("Mit Biometrie anmelden", BetdroidApplication.instance().getSiteCoreData()
                .getTouchFaceIdPopUpContent().getParameters().get("biometric_dialog_title"));

        // without texts the popup falls back to the string resources
        BetdroidApplication.instance().setSiteCoreData(new SiteCoreData());
        // Re-rendering with the emptied data makes the popup rebuild its message, which now has no
        // site-core text to use.
        activity.onDataReceived(BetdroidApplication.instance().getSiteCoreData());
        assertEquals(activity.getString(R.string.educational_popup_desc), shownMessage());
    }

    @Test
    public void pausingWithAValidSessionStoresAndBroadcastsTheBalance() throws Exception {
        StubServer.start();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // Polls for up to 20 for the start-up site-core load before the login is sent.
        assertTrue(Lobby.idleUntil(() -> BetdroidApplication.instance().getSiteCoreData() != null, 20));
        Lobby.send(activity.webContainer.getWebView(), LOGIN);
        assertTrue(Session.instance().isValid());
        // The anonymous receiver needs an effectively final holder it can change, so the flag
        // lives in an AtomicBoolean.
        final AtomicBoolean broadcast = new AtomicBoolean();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A MY_BALANCE_UPDATED broadcast without get_balance=true sets the flag back to
                // false, so only the balance-fetch broadcast ends the wait.
                broadcast.set(intent.getBooleanExtra("get_balance", false));
            }
        }, new IntentFilter(Broadcast.Event.MY_BALANCE_UPDATED.mAction));

        // Pausing with a valid session is what triggers the balance fetch and the broadcast
        // awaited next.
        home.pause();
        assertTrue(Lobby.idleUntil(broadcast::get, 10));
        Balance balance = BetdroidApplication.instance().getUserData().getBalance();
        // The delta of 0 demands the exact amount, 125.5 in EUR, served by the server started in
        // this test.
        assertEquals(125.5, balance.getAmount(), 0);
        assertEquals("EUR", balance.getCurrencyCode());
    }

    @Test
    public void refusedSessionThrowsAndUnknownLanguageFallsBackToEnglish() {
        StubServer.start();
        try {
            // Empty session and user tokens must raise NotLoggedInException; reaching fail() means
            // the call went on as if logged in.
            PosManager.instance().getFreeBets(new PosSession("", ""), BetdroidApplication.instance(), new ArrayList<FreeBet>());
            fail("a session without tokens is not logged in");
        } catch (NotLoggedInException expected) {
        }
        // A null session yields a null balance rather than an exception, and an empty subscription
        // list yields false.
        assertNull(PosManager.instance().getBalance(null));
        assertFalse(PosManager.instance().liveAlertSubscription(new ArrayList<>()));

        // "xx" is not a supported language, so the site-core lookup must fall back to the English
        // text.
        Prefs.setWebLangPref(BetdroidApplication.instance(), "xx");
        assertEquals("Share your location",
                PosManager.instance().getSiteCoreData().getPlayStorePopUpContent("educational_popup_title"));
    }
}
