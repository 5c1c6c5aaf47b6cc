package com.dalmenia.betdroid_lib.nativeNetwork.location.beacon;

import android.util.Log;

/**
 * Beacon location check of a logged-in player: holds the GeoComply license the mobile service hands out and the
 * player it checks.
 */
public class BeaconServiceDroid {
    private static final String TAG = "BeaconServiceDroid";
    private static BeaconServiceDroid instance;
    private String licenseString;
    private Object player;

    public static synchronized BeaconServiceDroid getInstance() {
        if (instance == null) {
            instance = new BeaconServiceDroid();
        }
        return instance;
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    /** Starts the beacon check for the player; without a license there is nothing to check with. */
    public void playerLogin(Object playerLoginResponse) {
        if (licenseString == null || licenseString.isEmpty()) {
            Log.e(TAG, "playerLogin without license");
            return;
        }
        player = playerLoginResponse;
        Log.i(TAG, "beacon check started for " + player);
    }
}
