/*
 * Pins the behaviour of the Utility, UiHelper and NetworkManager helpers under Robolectric: lobby
 * reloads after a network loss, permission request codes, the auto-login timeout, deep-link host
 * matching, state-wise URL rewriting, lobby URL query building and dialog button wiring. Tests
 * that change the shared AppConfig singleton put the old value back in a finally block, because
 * later tests read the same objects. Prefs are written before each helper call so the helper reads
 * known state. After each test the config loader thread is joined and the main looper is drained,
 * so work it posts cannot run inside the next test.
 */
package com.dalmenia.betdroid_lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.GeneralConfig;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Rules of the util helpers the home screen and the handlers rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private final BetdroidApplication app = BetdroidApplication.instance();

    /** The app's start loads its config on a thread: let it end here, not in the next test's main looper. */
    @After
    public void letTheConfigLoadEnd() throws Exception {
        // Every live thread with the loader's name gets at most 5000 ms, after which the test goes
        // on even if that thread is still running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("InitializeManager")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lobbyReloadsWhenTheNetworkComesBackAfterALoss() throws Exception {
        MainActivity activity = Lobby.start();
        WebView webView = activity.webContainer.getWebView();
        int reloads = shadowOf(webView).getReloadInvocations();
        ConnectivityManager.NetworkCallback callback = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Picks the callback registered by NetworkManager; the prefix match also accepts its
        // nested or anonymous classes, whose names are the outer name followed by a dollar sign.
        for (ConnectivityManager.NetworkCallback registered : shadowOf(cm).getNetworkCallbacks()) {
            if (registered.getClass().getName().startsWith(NetworkManager.class.getName())) {
                callback = registered;
            }
        }
        Network network = ShadowNetwork.newInstance(1);

        // A network becoming available with no loss before it must not reload, so the count stays
        // at the baseline.
        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads, shadowOf(webView).getReloadInvocations());

        // A loss sets the application's changed flag; the next availability reloads exactly once
        // and clears the flag.
        callback.onLost(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isNetworkChanged());
        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        assertFalse(app.isNetworkChanged());
        assertTrue(app.getNetworkManager().isConnected());
    }

    @Test
    public void permissionsAreAskedUnderTheCodesTheHomeScreenHandles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Utility.checkLocationPermission(activity));
        Utility.checkAndRequestLocationPermission(activity);
        // Location is requested with code 77 and camera with code 4; the test name ties these to
        // the codes the home screen handles, so both sides must change together.
        assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);

        assertFalse(Utility.checkAndRequestCameraPermissions(activity));
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Utility.checkAndRequestCameraPermissions(activity));
        assertTrue(Utility.checkLocationPermission(activity));
    }

    @Test
    public void autoLoginSessionTimesOutAfterTheConfiguredHours() {
        FeaturesConfig features = AppConfig.instance().getFeaturesConfig();
        int configured = features.getAutoClearCredentialsTimeout();
        // With a 24-hour timeout, a login 25 hours ago has timed out and one 23 hours ago has not.
        // A cleared login time never times out, and a timeout of 0 turns the rule off even for the
        // 25-hour-old login.
        try {
            features.setAutoClearCredentialsTimeout(24);
            long now = System.currentTimeMillis();
            Prefs.setLastLoginDateTime(app, String.valueOf(now - TimeUnit.HOURS.toMillis(25)));
            assertTrue(Utility.isAutoLoginSessionTimeOut(app));
            Prefs.setLastLoginDateTime(app, String.valueOf(now - TimeUnit.HOURS.toMillis(23)));
            assertFalse(Utility.isAutoLoginSessionTimeOut(app));
            Prefs.clearlastLoginTime(app);
            assertFalse(Utility.isAutoLoginSessionTimeOut(app));
            Prefs.setLastLoginDateTime(app, String.valueOf(now - TimeUnit.HOURS.toMillis(25)));
            features.setAutoClearCredentialsTimeout(0);
            assertFalse(Utility.isAutoLoginSessionTimeOut(app));
        } finally {
            features.setAutoClearCredentialsTimeout(configured);
        }
    }

    @Test
    public void deepLinkHostsAndStateWiseLinks() {
        GeneralConfig general = AppConfig.instance().getGeneralConfig();
        Set<String> configured = general.getDeepLinkUrlHosts();
        try {
            // With the single host betdroid.test, the bare host and its subdomains match in any
            // case, and percent-encoded URLs are decoded first. A host that appears only in the
            // query does not count, nor does a name that merely ends with the text
            // (notbetdroid.test). Null hosts reject everything.
            general.setDeepLinkUrlHosts(Collections.singleton("betdroid.test"));
            assertTrue(UiHelper.checkDeepLinkUrlHost(app, "https://betdroid.test/promo"));
            assertTrue(UiHelper.checkDeepLinkUrlHost(app, "https://sports.BETDROID.test/en"));
            assertTrue(UiHelper.checkDeepLinkUrlHost(app, "https%3A%2F%2Fbetdroid.test%2Fa"));
            assertFalse(UiHelper.checkDeepLinkUrlHost(app, "https://evil.test/?to=betdroid.test"));
            assertFalse(UiHelper.checkDeepLinkUrlHost(app, "https://notbetdroid.test/"));
            general.setDeepLinkUrlHosts(null);
            assertFalse(UiHelper.checkDeepLinkUrlHost(app, "https://betdroid.test/promo"));
        } finally {
            general.setDeepLinkUrlHosts(configured);
        }

        List<String> generic = AppConfig.instance().getPortalConfig().getGenericUrlHosts();
        // The generic host list is changed in place; the check keeps repeated runs from adding it
        // twice.
        if (!generic.contains("sports.betdroid.test")) {
            generic.add("sports.betdroid.test");
        }
        // With state nj and sports.betdroid.test listed as generic, the state is inserted after
        // the first host label, giving sports.nj.betdroid.test, with path and query kept; a host
        // not in the list comes back unchanged.
        Prefs.setLastStateCode(app, "nj");
        assertEquals("https://sports.nj.betdroid.test/en/match?id=1",
                Utility.getStateWiseDeepLinkUrl("https://sports.betdroid.test/en/match?id=1"));
        assertEquals("https://other.test/a", Utility.getStateWiseDeepLinkUrl("https://other.test/a"));
    }

    @Test
    public void lobbyUrlsCarryTheAppMarkerLanguageAndState() {
        // constructURL appends the app marker and the stored language after "?" when there is no
        // query. The state-switch variant joins with "&" after an existing query and also adds the
        // stored state.
        Prefs.setWebLangPref(app, "de");
        Prefs.setLastStateCode(app, "pa");
        assertEquals("http://127.0.0.1/lobby/?_nativeApp=android&lang=de", Utility.constructURL("http://127.0.0.1/lobby/"));
        assertEquals("http://127.0.0.1/promo?x=1&_nativeApp=android&lang=de&state=pa",
                Utility.constructURLStateSwitch("http://127.0.0.1/promo?x=1"));
        assertEquals("de", LocaleHelper.getCurrentLanguage());
    }

    @Test
    public void dialogButtonsBelongToTheirListenersAndDeadActivitiesShowNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        DialogInterface.OnClickListener later = (d, w) -> clicks.add("later");
        DialogInterface.OnClickListener ok = (d, w) -> clicks.add("ok");

        // With the last argument false the negative button is hidden; with true it shows. Each
        // click must reach its own listener, giving ok then later.
        UiHelper.showDialog(activity, "Title", "Text", later, ok, "Later", "OK", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        UiHelper.showDialog(activity, "Title", "Text", later, ok, "Later", "OK", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok", "later"), clicks);

        activity.finish();
        // Clearing the shadow's record means a null result proves no dialog was built for the
        // finished activity; a non-null one must at least not be showing.
        ShadowAlertDialog.reset();
        UiHelper.showDialog(activity, "Title", "Text");
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !latest.isShowing());
    }
}
