package com.dalmenia.betdroid_lib.nativeNetwork.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;

/**
 * Device location for the stadium (Nevada) states: asks for a fix on app start / resume and player login,
 * stops on sleep and logout. When no fix comes within TIMEOUT_MS it broadcasts LOCATION_TIMEOUT_ACTION, which
 * the home activity's LocationTimeoutRecever (registered here) turns into the sell-bet event and a dialog.
 */
public class NevadaLocationService implements LocationListener {
    private static final String TAG = "NevadaLocationService";
    public static final String LOCATION_TIMEOUT_ACTION = "NEVADA_LOCATION_TIMEOUT";
    public static final long TIMEOUT_MS = 30000;
    public static final int LOCATION_SETTINGS_REQUEST = 8888;
    private static NevadaLocationService instance;

    private final Activity activity;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "no location within " + TIMEOUT_MS + " ms");
            stop();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LOCATION_TIMEOUT_ACTION));
        }
    };

    private NevadaLocationService(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized NevadaLocationService getInstance(Activity activity) {
        if (instance == null) {
            instance = new NevadaLocationService(activity);
            if (activity instanceof HomeActivityWrapper) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(
                        ((HomeActivityWrapper) activity).new LocationTimeoutRecever(), new IntentFilter(LOCATION_TIMEOUT_ACTION));
            }
        }
        return instance;
    }

    /** Location is checked only while the current state is a stadium state. */
    public boolean isLocationRequired() {
        return SingleInitConfig.instance().checkCurrentStateIsStadium(activity);
    }

    /** Sends the player to the location settings when no provider is on, else asks for a fix. */
    public void appStart() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST);
            return;
        }
        requestLocation();
    }

    public void appResume() {
        requestLocation();
    }

    public void appSleep() {
        stop();
    }

    public void playerLogin() {
        requestLocation();
    }

    public void playerLogout() {
        stop();
    }

    /** Back from the location settings: ask for a fix again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOCATION_SETTINGS_REQUEST) {
            requestLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
        stop();
    }

    private void requestLocation() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no provider: the timeout tells the player.
            Log.e(TAG, "cannot request location: " + e);
        }
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
    }
}
