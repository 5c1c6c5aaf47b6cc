/*
 * Drives the app's location tracking with the fused location provider. A process-wide singleton,
 * bound to whichever activity last called getInstance, checks location settings, requests
 * high-accuracy updates and filters each fix by accuracy. An accepted fix becomes a
 * GEO_LOCATION_POSITION JSON object read through getMainJson and is passed to LocationFetchService
 * for address lookup; a rejected one makes updates be removed and requested again after the
 * configured pool time. getRegionData must run first, as it creates the provider client, request,
 * settings client and callback that the start, stop and settings-result methods use.
 */
package com.dalmenia.betdroid_lib.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.util.Utility;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

public class LocationHelper {

    public static final int REQUEST_CHECK_SETTINGS = 8888;
    public static final int LOCATION_REQUEST_PERMISSIONS = 2222;

    /**
     * The request code the settings resolution dialog is started with and that onActivityResult
     * matches.
     */
    public static final int NEW_REQUEST_CHECK_SETTINGS = 88888;
    /**
     * The activity that last asked for the singleton; each getInstance call replaces it.
     */
    private static Activity mActivity;
    private static LocationHelper instance;

    private final int UPDATE_INTERVAL = 5000;

    private FusedLocationProviderClient locationProviderClient;
    private final String ADDRESS_REQUEST_KEY = "address-request";
    private final String LOCATION_ADDRESS_KEY = "location-address";
    private AddressResultReceiver addressResultReceiver;
    /**
     * Set to true by getRegionData and copied into each AddressResultReceiver; getAddress starts a
     * lookup only while it is true.
     */
    private boolean isAddressRequested;
    private String locationAddress;
    /**
     * The latest fix, accepted or not; startAddressFetcherService sends this value rather than a
     * parameter.
     */
    private static Location currentLocation;
    /**
     * Null until the first accepted fix; each accepted fix replaces it with a new object.
     */
    private JsonObject mainJson;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    LocationRequest locationRequest;
    LocationCallback locationCallback;
    private SettingsClient settingsClient;


    public JsonObject getMainJson() {


        return mainJson;
    }

    /**
     * Only the first call creates the helper; every call makes its activity the current one.
     */
    public static LocationHelper getInstance(Activity activity) {
        mActivity = activity;
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }


    public void startLocationPool() {

        getRegionData();
    }


    /**
     * The order matters: the client must exist before createLocationRequest, which may remove
     * updates through it, and the request must exist before buildLocationSettingsRequest adds it
     * to the settings request. Each call replaces the client, request, settings client and
     * callback, then starts updates through requestLocation.
     */
    public void getRegionData() {

        locationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);

        // Create the location request to start receiving updates
        createLocationRequest();
        buildLocationSettingsRequest();
        isAddressRequested = true;
        mSettingsClient = LocationServices.getSettingsClient(mActivity);



        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);

                // Availability changes are only logged; they neither start nor stop updates.
                if (locationAvailability.isLocationAvailable()) {
                    Log.i("dynacon-init", "Location is available");
                }
                else{
                    Log.i("dynacon-init", "Location is unavailable");
                }

            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Log.i("dynacon-init", "Location result is available");



                // Only the first location in the batch is used.
                currentLocation = locationResult.getLocations().get(0);
                Log.i("showm",currentLocation.toString());

                // An inaccurate fix is discarded and updates are requested again after the pool time
                boolean isInaccurate = (currentLocation.getSpeed() > 0 && currentLocation.getAccuracy() > 200) || currentLocation.getAccuracy() > 400 ;
                  // For example a moving fix with 250 m accuracy is rejected, a still one at 250 m
                  // is accepted, and any fix worse than 400 m is rejected.
                  if(isInaccurate){
                  // The pool time goes straight to postDelayed, so it is read as milliseconds; the
                  // Handler binds to the looper this callback runs on.
                  new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          stopAndRequestLocationUpdates();
                      }
                  },AppConfig.instance().getFeaturesConfig().getLocationGpsPoolTime());

              }else{
                  // An accepted fix is stored as JSON and its address looked up, and updates keep running.
                  sendLocationInfo(currentLocation);
                  getAddress(currentLocation);
              }

            }

        };

        requestLocation();


    }

    /**
     * Only builds mainJson for the given fix; nothing is transmitted here, and the result is read
     * through getMainJson.
     */
    private void sendLocationInfo(Location location){

        mainJson = new JsonObject();
        mainJson.addProperty("eventName", "GEO_LOCATION_POSITION");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("latitude", location.getLatitude());
        jsonObject.addProperty("longitude", location.getLongitude());
        jsonObject.addProperty("altitude", location.getAltitude());
        jsonObject.addProperty("accuracy", location.getAccuracy());
        jsonObject.addProperty("heading", location.getBearing());
        jsonObject.addProperty("speed", location.getSpeed());
        // The fix time is converted from milliseconds to whole seconds, e.g. 12345 becomes 12.
        jsonObject.addProperty("time", location.getTime()/1000);

        //SDK VERSION
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

            jsonObject.addProperty("altitudeAccuracy", location.getVerticalAccuracyMeters());
            jsonObject.addProperty("headingAccuracy", location.getBearingAccuracyDegrees());
            jsonObject.addProperty("speedAccuracy", location.getSpeedAccuracyMetersPerSecond());

        }else{

            // Before API 26 these accuracy getters do not exist, so 0 is sent for each.
            jsonObject.addProperty("altitudeAccuracy", 0d);
            jsonObject.addProperty("headingAccuracy", 0d);
            jsonObject.addProperty("speedAccuracy", 0d);

        }



        mainJson.add("parameters",jsonObject);
    }


    /**
     * Creates a high-accuracy request; the configured polling interval is in seconds and becomes
     * milliseconds, e.g. 10 gives 10000. With no positive interval the request keeps the default
     * interval of LocationRequest.create(), and a callback kept from an earlier getRegionData call
     * is unregistered.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if ( AppConfig.instance().getFeaturesConfig().getLocationPollingUpdateInterval() > 0 ) {
        locationRequest.setInterval(AppConfig.instance().getFeaturesConfig().getLocationPollingUpdateInterval() * 1000);

        } else if (locationCallback != null) {

            locationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    private void notifyLocationAvailability(Context context) {
        Intent intent = new Intent("start_intialization");
        intent.putExtra("extra", "location_fetch_done");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Update the value of isAddressRequested from the Bundle.
            if (savedInstanceState.keySet().contains(ADDRESS_REQUEST_KEY)) {
                isAddressRequested = savedInstanceState.getBoolean(ADDRESS_REQUEST_KEY);
            }

            // Restore the previously fetched location address, if any.
            if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
                locationAddress = savedInstanceState.getString(LOCATION_ADDRESS_KEY);
                Log.i("dynacon-init", "Address: "+locationAddress);
            }
        }
    }

    /**
     * Without the permission this only asks for it; nothing here starts updates after it is
     * granted.
     */
    public void requestLocation() {
        // Request location updates if the permission is granted.

        if (Utility.checkLocationPermission(mActivity)) {
            startLocationUpdates();
        } else {
            Utility.checkAndRequestLocationPermission(mActivity);
        }
    }

    /**
     * Runs for each accepted fix, so every one starts a LocationFetchService request while
     * isAddressRequested is true; with no geocoder backend on the device it shows a toast instead.
     */
    private void getAddress(Location location) {

        if (!Geocoder.isPresent()) {
            Toast.makeText(BetdroidApplication.instance(), "Geocoder not present", Toast.LENGTH_LONG).show();
            return;
        }

        if (isAddressRequested && (currentLocation != null)) {
            startAddressFetcherService(mActivity);
        }
    }

    /**
     * Registers the callback only after the settings check succeeds, on the looper of the thread
     * running the success listener, which for activity-scoped listeners is the main thread. A
     * resolvable failure opens the system dialog with NEW_REQUEST_CHECK_SETTINGS, answered through
     * onActivityResult; SETTINGS_CHANGE_UNAVAILABLE opens the location settings screen and shows a
     * toast; other codes only fall through.
     */
    public void startLocationUpdates() {

        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(mActivity, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        locationProviderClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i("Applanguage", "Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // startResolutionForResult delivers the user's choice to
                                    // mActivity's onActivityResult under this code.
                                    rae.startResolutionForResult(mActivity, NEW_REQUEST_CHECK_SETTINGS);
                                } catch (Exception sie) {
                                    Log.i("Applanguage", "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e("Applanguage", "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.");
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mActivity.startActivity(intent);
                                Toast.makeText(mActivity, "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                        }

                    }
                });


    }


    /**
     * Uses the client and callback from getRegionData, so it must follow that call.
     */
    public void stopLocationUpdates() {
        locationProviderClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("dynacon-init", "Location updates stop");
                    }
                });
    }


    public void stopAndRequestLocationUpdates() {
        // Removes the current location updates and requests them again once removal completes.
        locationProviderClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("dynacon-init", "Location updates stop");
                        // Reached from the rejected-fix path, so requesting again rechecks
                        // permission and settings before updates resume.
                        requestLocation();
                    }
                });
    }

    /**
     * Adds the current locationRequest, so it has to follow createLocationRequest.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }


    /**
     * Each call makes a new AddressResultReceiver with the flag's current value; its Handler is
     * created on the calling thread, where replies are then delivered.
     */
    private void startAddressFetcherService(Context context) {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(context, LocationFetchService.class);

        addressResultReceiver = new AddressResultReceiver(new Handler(), isAddressRequested);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.norvomex.RECEIVER", addressResultReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra("com.norvomex.LOCATION_DATA_EXTRA", currentLocation);

        // Start the service.
        context.startService(intent);
    }


    /**
     * The host activity forwards its results here. Only NEW_REQUEST_CHECK_SETTINGS, the code the
     * settings dialog is started with, restarts updates on RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case NEW_REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("Applanguage", "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("Applanguage", "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }
}
