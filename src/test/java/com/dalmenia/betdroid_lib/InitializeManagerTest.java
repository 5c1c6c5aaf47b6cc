/*
 * Robolectric tests of application start-up against StubServer: the configs and state it returns,
 * and how a saved state code picks the partner data and decides validity and stadium status. They
 * also cover a default locale outside the allowed region, the lobby reload broadcast after a state
 * switch, and the region check when the main activity restarts. The server starts once for the
 * class. Each test first waits for start-up to report a valid state, and tearDown reruns start-up
 * whenever a test has left the app disabled.
 */
package com.dalmenia.betdroid_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigLoadTask;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.ui.activity.CountryChangeAlertActivity;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Start of the app: configs from the config server (stand-in), region and state checks, is_valid_State, the lobby
 * reload after a state switch, and the region check when the home screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializeManagerTest {
    private BetdroidApplication app;
    /**
     * Every intent the app has started, kept across calls of startedWith because the shadow hands
     * each one out only once.
     */
    private final List<Intent> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = BetdroidApplication.instance();
        // Waits up to 10 seconds, running the main looper, for start-up to mark the state valid,
        // so a test fails here when initialisation does not finish.
        assertTrue("initialisation did not finish", Lobby.idleUntil(app::isValidSate, 10));
    }

    /** Tests that move the device abroad load the configs for home again, as the next tests expect them. */
    @After
    public void tearDown() throws Exception {
        // The US locale is restored first so the rerun start-up below sees the home region again.
        Locale.setDefault(Locale.US);
        if (!AppConfig.instance().getGeneralConfig().isEnableApp()) {
            InitializeManager.getInstance().onCreateApplication(app);
            // Waits for the app to be enabled and the state valid; the result is not checked, so a
            // slow restart shows up in the next test's setUp.
            Lobby.idleUntil(() -> AppConfig.instance().getGeneralConfig().isEnableApp() && app.isValidSate(), 10);
        }
    }

    /**
     * Drains newly started activities into started before searching, then looks for any intent
     * whose error_message extra equals the given resource id, reading 0 when the extra is missing.
     */
    private boolean startedWith(int message) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (Intent i : started) {
            if (i.getIntExtra("error_message", 0) == message) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the action of each broadcast it receives, in arrival order.
     */
    private static class Receiver extends BroadcastReceiver {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    }

    @Test
    public void startTakesConfigsAndStateFromTheConfigServer() throws Exception {
        assertEquals(3600, AppConfig.instance().getFeaturesConfig().getSessionTimeout());
        assertTrue(AppConfig.instance().getFeaturesConfig().isEnableSSLcertificate());
        assertTrue(AppConfig.instance().getGeneralConfig().isEnableApp());
        assertEquals(StubServer.BASE + "/log/kibana",
                AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl());
        // no state chosen: the one the server placed the device in, with that region's POS API data
        assertEquals("NJ", Prefs.getLastStateCode(app));
        assertEquals("betdroid-nj-android", SingleInitConfig.instance().getFinalDataTobeLoaded().getPartnerId());
        assertEquals(StubServer.BASE + "/pos", SingleInitConfig.instance().getFinalDataTobeLoaded().getBaseUrlAccount());
        // The region check gives 0 for this allowed region, against 2 in the refused-region test
        // below.
        assertEquals(0, InitializeManager.getDialogAccordingToRegionCheck());

        // a receiver registered after initialisation still hears is_valid_State
        Receiver receiver = new Receiver();
        app.registerIsValidState(receiver);
        // Delivery goes through the main looper, so the test waits for it instead of checking at
        // once.
        assertTrue(Lobby.idleUntil(() -> !receiver.actions.isEmpty(), 10));
        assertEquals(BwinConstants.IS_VALID_STATE, receiver.actions.get(0));
    }

    @Test
    public void askedStateIsKeptAndDecidesValidityAndStadium() {
        Prefs.setLastStateCode(app, "PA");
        // doUpdate is called directly, so the config load runs on the test thread and its result
        // can be read right after.
        DynaconConfigLoadTask task = new DynaconConfigLoadTask(true);
        task.doUpdate();
        assertNotNull(task.getInfo());
        // The saved PA code is used and selects the PA partner data and its partner id.
        assertEquals("PA", task.getInfo().geoLocationData.getStateCode());
        assertEquals("betdroid-pa-android", SingleInitConfig.instance().getFinalDataTobeLoaded().getPartnerId());
        assertTrue(SingleInitConfig.instance().isValidState());
        assertFalse(SingleInitConfig.instance().checkCurrentStateIsStadium(app));

        // The stadium check accepts the code in lowercase, and the state stays valid.
        Prefs.setLastStateCode(app, "nv");
        assertTrue(SingleInitConfig.instance().checkCurrentStateIsStadium(app));
        assertTrue(SingleInitConfig.instance().isValidState());
        assertEquals("qa", SingleInitConfig.getInstance().getFinalStadiumStateConfig().getEnv());

        // An unknown code makes the state invalid and leaves no partner id to load.
        Prefs.setLastStateCode(app, "XX");
        assertFalse(SingleInitConfig.instance().isValidState());
        assertNull(SingleInitConfig.instance().getFinalDataTobeLoaded().getPartnerId());
    }

    @Test
    public void regionNotAllowedOpensTheRegionAlertAndLeavesTheStateInvalid() throws Exception {
        // The French default locale puts the device outside the allowed region for the start-up
        // that follows.
        Locale.setDefault(Locale.FRANCE);
        InitializeManager.getInstance().onCreateApplication(app);

        assertTrue(Lobby.idleUntil(() -> startedWith(R.string.error_region_not_allowed), 10));
        // The first started activity is the region alert, carrying the region-not-allowed message.
        assertEquals(CountryChangeAlertActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertFalse(AppConfig.instance().getGeneralConfig().isEnableApp());
        // A refused region disables the app, gives region-check result 2 and leaves the state
        // invalid; tearDown restores all three.
        assertEquals(2, InitializeManager.getDialogAccordingToRegionCheck());
        assertFalse(app.isValidSate());
    }

    @Test
    public void stateSwitchReloadsTheLobbyOnceTheNewStateIsLoaded() throws Exception {
        Prefs.setLastStateCode(app, "PA");
        // With the state-switch flag set, start-up sends the lobby reload broadcast to registered
        // receivers and clears the flag afterwards.
        app.isStateSwitch = true;
        Receiver lobby = new Receiver();
        app.registerLoadLobbyReceiver(lobby);
        InitializeManager.getInstance().onCreateApplication(app);

        assertTrue(Lobby.idleUntil(() -> !lobby.actions.isEmpty(), 10));
        assertEquals(BwinConstants.LOAD_LOBBY_URL_AFTER_STATE_SWITCH, lobby.actions.get(0));
        assertFalse(app.isStateSwitch);
        // The switched-to state stays saved after the reload.
        assertEquals("PA", Prefs.getLastStateCode(app));
    }

    @Test
    public void restartInADisabledRegionOpensTheRegionAlert() throws Exception {
        // setup takes the main activity through create, start and resume before the locale
        // changes, so only the restart sees the other region.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Locale.setDefault(Locale.FRANCE);
        controller.pause().stop().restart().resume();

        // The restart path reports a different message resource than the start-up path in the
        // region test above.
        assertTrue(Lobby.idleUntil(() -> startedWith(R.string.error_region_not_allowed_ps), 10));
        assertFalse(AppConfig.instance().getGeneralConfig().isEnableApp());
    }
}
