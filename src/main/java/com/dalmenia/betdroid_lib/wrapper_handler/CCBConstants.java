/*
 * Builds the JSON strings that carry events between native code and the web page, and checks
 * incoming ones by name. Every outgoing message has the shape eventName plus a parameters object.
 * getFormattedCCBJson makes that shape, deviceFingerPrintInfo fills it with device details, and
 * the handlers in the package call isEvent before they act on a message.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.os.Build;
import android.util.Log;

import com.norvomex.bwinwebviewengine.BWinWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names of the web events (CCBs) and the builder of the JSON messages sent to the web.
 */
public class CCBConstants {

    private static final String TAG = "CCBConstants";
    public static final String EVENT_NAME = "eventName";
    public static final String PARAMETERS = "parameters";
    public static final String CCB_INITIALIZED = "CCB_INITIALIZED";
    public static final String LOGIN = "LOGIN";
    public static final String LOGOUT = "LOGOUT";
    public static final String DEVICE_FINGERPRINT_INFO = "DEVICE_FINGERPRINT_INFO";

    /**
     * Builds {"eventName": eventName, "parameters": {...}}. Null parameters give an empty object.
     */
    public static String getFormattedCCBJson(String eventName, Map params) {
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_NAME, eventName);
            // A Map is wrapped as a JSON object, so ("LOGIN", null) gives
            // {"eventName":"LOGIN","parameters":{}}.
            json.put(PARAMETERS, params == null ? new JSONObject() : new JSONObject(params));
        } catch (JSONException e) {
            // On a JSON error the string is still returned, holding whatever keys were put before
            // the failure.
            Log.e(TAG, "getFormattedCCBJson: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * The device details the web uses to fingerprint the device, as a CCB message.
     */
    public static String deviceFingerPrintInfo(String type, BWinWebView webView, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("sdkVersion", Build.VERSION.SDK_INT);
        // userAgent is sent only when a web view is given, and extra is left out when it is null
        // or empty.
        if (webView != null) {
            params.put("userAgent", webView.getSettings().getUserAgentString());
        }
        if (extra != null && !extra.isEmpty()) {
            params.put("extra", extra);
        }
        return getFormattedCCBJson(DEVICE_FINGERPRINT_INFO, params);
    }

    static boolean isEvent(JSONObject json, String eventName) {
        // A null message gives false. A missing eventName reads as an empty string, and names are
        // matched ignoring case, so "login" matches LOGIN.
        return json != null && eventName.equalsIgnoreCase(json.optString(EVENT_NAME));
    }
}
