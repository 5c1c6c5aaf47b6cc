/*
 * Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves.
 * requestGeolocation()/startUpdating() answer on the main thread through the event listener: with a response built
 * from what was set (user id, reason, license, custom fields; Base64 of a JSON object, the real SDK encrypts it),
 * or, without a license, with onGeolocationFailed.
 */
package com.geocomply.client;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GeoComplyClient {
    private static final String TAG = "GeoComplyClient";
    public static final int ERROR_LICENSE_MISSING = 3;
    private final Handler handler;
    private final Map<String, String> customFields = new HashMap<>();
    private GeoComplyClientListener eventListener;
    private GeoComplyClientBluetoothListener bluetoothListener;
    private GeoComplyClientStopUpdatingListener stopUpdatingListener;
    private GeoComplyClientDeviceConfigListener deviceConfigListener;
    private String userId;
    private String reason;
    private String license;
    private boolean updating;

    public GeoComplyClient(Context context) throws DependenciesNotFoundException, PermissionNotGrantedException {
        handler = new Handler(context.getMainLooper());
    }

    public void setEventListener(GeoComplyClientListener listener) {
        eventListener = listener;
    }

    public void setBluetoothListener(GeoComplyClientBluetoothListener listener) {
        bluetoothListener = listener;
    }

    public void setStopUpdatingListener(GeoComplyClientStopUpdatingListener listener) {
        stopUpdatingListener = listener;
    }

    public void setDeviceConfigEventListener(GeoComplyClientDeviceConfigListener listener) {
        deviceConfigListener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGeolocationReason(String reason) {
        this.reason = reason;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void requestGeolocation() throws GeoComplyClientException {
        answer();
    }

    public void startUpdating() throws GeoComplyClientException {
        updating = true;
        answer();
    }

    public void stopUpdating() {
        updating = false;
    }

    public boolean isUpdating() {
        return updating;
    }

    private void answer() {
        final GeoComplyClientListener listener = eventListener;
        if (listener == null)
            return;
        Map<String, Object> response = new HashMap<>();
        response.put("user_id", userId);
        response.put("reason", reason);
        response.put("license", license);
        response.put("custom_fields", new JSONObject(new HashMap<>(customFields)));
        final String encoded = Base64.encodeToString(new JSONObject(response).toString().getBytes(), Base64.NO_WRAP);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (license == null || license.isEmpty()) {
                    Log.d(TAG, "no license");
                    listener.onGeolocationFailed(new Error(ERROR_LICENSE_MISSING, "License is missing"), "License is missing");
                } else
                    listener.onGeolocationAvailable(encoded);
            }
        });
    }
}
