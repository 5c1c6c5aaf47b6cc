/*
 * Turns a device location into address details on an IntentService worker thread. The starting
 * intent must carry a ResultReceiver and a Location as extras: without the receiver the request is
 * dropped, and without a location a failure message goes back through it. For a found address,
 * fields of the first result are stored on the application as GpsLocationData and a local
 * broadcast announces that the location fetch is done. An I/O error sends the same broadcast with
 * nothing stored, while an empty result reports failure through the receiver and sends no
 * broadcast.
 */
package com.dalmenia.betdroid_lib.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.BwinConstants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFetchService extends IntentService {
    private static final String TAG = LocationFetchService.class.getSimpleName();
    private ResultReceiver resultReceiver;
    private Location deviceLocation;

    public LocationFetchService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The receiver is read first because respondWithResult needs it for every failure reported
        // below.
        resultReceiver = intent.getParcelableExtra("com.norvomex.RECEIVER");
        if (resultReceiver == null) {
            Log.i(TAG, "ResultReceiver not received");
            return;
        }

        deviceLocation = intent.getParcelableExtra("com.norvomex.LOCATION_DATA_EXTRA");
        if (deviceLocation == null) {
            Log.i(TAG, "Location not available, can't fetch address");
            respondWithResult(BwinConstants.FAILURE_RESULT, "Location not available, can\\'t fetch address");
            return;
        }

        // Locale.US fixes the language of the returned names whatever the device locale is.
        Geocoder geocoder = new Geocoder(this, Locale.US);

        // Address found using the Geocoder.
        List<Address> addresses = null;
        try {
            // Using getFromLocation() returns an array of Addresses for the area immediately
            // surrounding the given latitude and longitude. The results are a best guess and are
            // not guaranteed to be accurate.
            addresses = geocoder.getFromLocation(
                    deviceLocation.getLatitude(),
                    deviceLocation.getLongitude(),
                    // get just a single address.
                    1);

            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                Log.i(TAG, "Address not available");
                respondWithResult(BwinConstants.FAILURE_RESULT, "Address not available");
                return;
            }

            StringBuilder lines = new StringBuilder();
            Address address = addresses.get(0);
            GpsLocationData gpsLocationData = new GpsLocationData();
            gpsLocationData.setCity(addresses.get(0).getLocality());
            gpsLocationData.setState(addresses.get(0).getAdminArea());
            gpsLocationData.setCountry(addresses.get(0).getCountryName());
            gpsLocationData.setPostalCode(addresses.get(0).getPostalCode());
            gpsLocationData.setKnownName(addresses.get(0).getFeatureName());
            gpsLocationData.setCountyCode(addresses.get(0).getCountryCode());
            BetdroidApplication.instance().setGpsLocationData(gpsLocationData);
            triggerLocationFetechReciever();

        } catch (IOException ioException) {
            // The completion broadcast goes out on both the success and the I/O-error path; here
            // the stored GpsLocationData is not updated.
            triggerLocationFetechReciever();
            // Catch network or other I/O problems.

            Log.i(TAG, "Exception while getting address");

        }
    }

    /**
     * Posting to the application's handler moves the broadcast off this worker thread onto that
     * handler's thread.
     */
    private void triggerLocationFetechReciever() {
        BetdroidApplication.instance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("start_intialization");
                intent.putExtra("extra", "location_fetch_done");
                LocalBroadcastManager.getInstance(BetdroidApplication.instance()).sendBroadcast(intent);

            }
        });
    }

    /**
     * The message goes under the same result-data key that AddressResultReceiver reads.
     */
    private void respondWithResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.norvomex.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
