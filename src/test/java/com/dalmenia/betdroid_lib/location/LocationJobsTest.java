/*
 * Robolectric tests for the location flow of MainActivity and LocationHelper: the permission and
 * service dialogs, filtering of fixes, the address lookup in LocationFetchService, and the
 * GEO_LOCATION_POSITION event sent to the web view. setUp clears the Geocoding shadow's addresses,
 * nulls LocationHelper's static instance by reflection and resets
 * HomeActivityWrapper.isFromSettingsScreen, since all three outlive a test. Most tests call
 * startHome, which starts the StubServer and the activity and waits for the first dialog, then
 * allowLocation to grant permissions and turn location on. They then drive the helper by calling
 * onRequestPermissionsResult and its locationCallback directly.
 */
package com.dalmenia.betdroid_lib.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.google.android.gms.location.LocationResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Location polling, address lookup and the location dialogs, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * The same pair is granted, denied and reported back through onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    /**
     * Set only by startHome and kept to drive pause, resume and destroy; the address lookup test
     * never sets it.
     */
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // An empty list, not null, so the Geocoding shadow answers "no addresses" until a test
        // sets one.
        Geocoding.addresses = Collections.emptyList();
        // the helper is a process-wide singleton
        Field helper = LocationHelper.class.getDeclaredField("instance");
        // The field is private and static; nulling it keeps a helper built for an earlier test's
        // activity from carrying over.
        helper.setAccessible(true);
        helper.set(null, null);
        // Static flag read on resume; one test sets it to true to act as a return from the
        // settings screen.
        HomeActivityWrapper.isFromSettingsScreen = false;
    }

    private void startHome() throws Exception {
        StubServer.start();
        // setup() runs create, start and resume, so the launcher's start-up work begins here.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
        // the site-core texts arrive and, without permission, the educational popup shows
        assertTrue(Lobby.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
    }

    private void allowLocation() {
        // A non-zero polling interval; the zero case has its own test.
        AppConfig.instance().getFeaturesConfig().setLocationPollingUpdateInterval(5);
        // Granted on the application shadow so permission checks from any context see them.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // With location services on, the "services are off" dialog is not expected.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    private static String shownMessage() {
        // String.valueOf turns the CharSequence message into a String so it compares with
        // assertEquals.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Coordinates, time and speed accuracy are fixed; accuracy and speed vary so tests can land on
     * either side of the filter's limits.
     */
    private static Location fix(float accuracy, float speed) {
        Location location = new Location("fused");
        location.setLatitude(40.73);
        location.setLongitude(-74.17);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // 1,700,000,001,500 ms; the web event expects 1700000001, so time goes out in whole
        // seconds with the 500 ms dropped.
        location.setTime(1700000001500L);
        location.setSpeedAccuracyMetersPerSecond(0.5f);
        return location;
    }

    @Test
    public void grantedPermissionStartsPollingAndTheAcceptedFixGoesToTheWeb() throws Exception {
        startHome();
        allowLocation();
        // Request code 77 is the one the permission dialog test sees requested.
        activity.onRequestPermissionsResult(77, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        LocationHelper helper = activity.getLocationHelper();

        // too inaccurate: above 400 m, or moving and above 200 m
        helper.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(fix(450, 0))));
        helper.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(fix(250, 3))));
        // Both rejected fixes left no stored position.
        assertNull(helper.getMainJson());
        // 250 m at rest passes: under 400 m and not moving.
        helper.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(fix(250, 0))));
        // the accepted fix has its address looked up
        Intent lookup = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LocationFetchService.class.getName(), lookup.getComponent().getClassName());

        WebView webView = activity.webContainer.getWebView();
        // The page reporting CCB_INITIALIZED makes the app send the stored position.
        Lobby.send(webView, "{\"eventName\":\"CCB_INITIALIZED\"}");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is a script call; the JSON argument lies between the first '(' and the
        // last ')'.
        JSONObject sent = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        assertEquals("GEO_LOCATION_POSITION", sent.getString("eventName"));
        JSONObject position = sent.getJSONObject("parameters");
        assertEquals(-74.17, position.getDouble("longitude"), 1e-9);
        assertEquals(1700000001L, position.getLong("time"));
        // Speed accuracy passes through unchanged as 0.5.
        assertEquals(0.5, position.getDouble("speedAccuracy"), 0);
    }

    @Test
    public void permissionAndServiceDialogsFollowTheUsersAnswers() throws Exception {
        startHome();
        AlertDialog educational = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share your location", String.valueOf(shadowOf(educational).getTitle()));
        // The negative button reads "Later"; only the positive one is clicked.
        assertEquals("Later", educational.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        educational.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking "allow" asks for the permissions with request code 77.
        assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);

        // denied for good (no rationale to show): the dialog leading to the app settings
        activity.onRequestPermissionsResult(77, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // Denied with no rationale to show leads to the settings dialog, not the educational one.
        assertEquals("Location permission is off. Allow it in Settings to keep playing.", shownMessage());

        // back from the settings with the permission: the location is used
        allowLocation();
        // With this flag set, pause and resume re-check the now-granted permission and create the
        // helper.
        HomeActivityWrapper.isFromSettingsScreen = true;
        home.pause().resume();
        assertNotNull(activity.getLocationHelper());

        // location services going off ask to enable them; coming back on closes the dialog
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        // The broadcast is sent by hand because changing the shadow's state does not send it.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog service = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location services are off. Turn them on to keep playing.", shownMessage());
        // Kept so the same dialog object can be checked after services come back.
        assertTrue(service.isShowing());
        shadowOf(manager).setLocationEnabled(true);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The existing dialog is dismissed rather than replaced.
        assertFalse(service.isShowing());
    }

    /**
     * Runs LocationFetchService.onHandleIntent on the test thread and returns the code and message
     * pairs sent to the receiver, or an empty list when it sends none.
     */
    private static List<Object> lookUp(Location location) {
        final List<Object> results = new ArrayList<>();
        // With a null Handler, ResultReceiver runs onReceiveResult directly inside send, so
        // results are filled before lookUp returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
                results.add(resultData.getString("com.norvomex.RESULT_DATA_KEY"));
            }
        };
        Intent intent = new Intent(BetdroidApplication.instance(), LocationFetchService.class)
                .putExtra("com.norvomex.RECEIVER", receiver).putExtra("com.norvomex.LOCATION_DATA_EXTRA", location);
        // onHandleIntent is called directly after create(), with no work queue involved.
        Robolectric.buildService(LocationFetchService.class, intent).create().get().onHandleIntent(intent);
        // Lets main-looper work posted by the service, such as local broadcasts, run before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** The service's own Geocoder answers with these addresses. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Static so the test sets it before the service builds its own Geocoder; setUp resets it.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void addressLookupStoresTheAddressAndStartsInitializationElseReportsCodeOne() {
        final List<String> started = new ArrayList<>();
        // Collects the "extra" value of each start_intialization broadcast.
        LocalBroadcastManager.getInstance(BetdroidApplication.instance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                started.add(intent.getStringExtra("extra"));
            }
        }, new IntentFilter("start_intialization"));
        // A null location gives code 1 and the quoted message as the service sends it.
        assertEquals(Arrays.asList(1, "Location not available, can\\'t fetch address"), lookUp(null));
        // An empty address list gives code 1 with a different message.
        assertEquals(Arrays.asList(1, "Address not available"), lookUp(fix(10, 0)));
        // Neither failure broadcasts start of initialization.
        assertTrue(started.isEmpty());

        Address address = new Address(Locale.US);
        address.setLocality("Newark");
        address.setAdminArea("New Jersey");
        address.setCountryName("United States");
        address.setPostalCode("07102");
        address.setFeatureName("Prudential Center");
        Geocoding.addresses = Collections.singletonList(address);
        // On success nothing reaches the receiver; the service broadcasts location_fetch_done once
        // and stores the address.
        assertTrue(lookUp(fix(10, 0)).isEmpty());
        assertEquals(Collections.singletonList("location_fetch_done"), started);
        GpsLocationData data = BetdroidApplication.instance().getGpsLocationData();
        // Locality maps to city, admin area to state, then country, postal code, and feature name
        // to known name.
        assertEquals(Arrays.asList("Newark", "New Jersey", "United States", "07102", "Prudential Center"), Arrays.asList(
                data.getCity(), data.getState(), data.getCountry(), data.getPostalCode(), data.getKnownName()));
    }

    @Test
    public void aZeroIntervalStartsAndALaterHomeTakesOverTheHelper() throws Exception {
        startHome();
        // A zero interval is set and polling started before any permission is granted.
        AppConfig.instance().getFeaturesConfig().setLocationPollingUpdateInterval(0);
        LocationHelper.getInstance(activity).startLocationPool();
        allowLocation();
        activity.onRequestPermissionsResult(77, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        LocationHelper helper = activity.getLocationHelper();
        // The first home is fully destroyed before the next is built.
        home.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Lobby.idleUntil(() -> next.getLocationHelper() != null, 20));
        // The helper object survives the first home and is taken over by the next.
        assertTrue(helper == next.getLocationHelper());

        // the permission is withdrawn: an inaccurate fix restarts updates, which ask the new home for it
        shadowOf(next.getApplication()).denyPermissions(PERMISSIONS);
        // A 450 m fix is rejected, which restarts updates under the withdrawn permission.
        helper.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(fix(450, 0))));
        assertTrue(Lobby.idleUntil(() -> {
            // Each poll advances the main looper 60 seconds so delayed restarts get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return shadowOf(next).getLastRequestedPermission() != null;
        }, 10));
    }
}
