package geolocation.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the outcome of a POS API geolocation request.
 */
public interface GeoLocationResponseListener {

    void onRequestSuccess(String requestUrl, JSONObject jsonResponse) throws JSONException;

    void onRequestFaild(String requestUrl, int statusCode, boolean isLockedNow);
}
