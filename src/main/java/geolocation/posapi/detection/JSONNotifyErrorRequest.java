/*
 * Reports a compliance client failure to the detection/error endpoint. After the base constructor
 * runs, tokenId, errorCode and errorMessage are put into its request object.
 */
package geolocation.posapi.detection;

import android.util.Log;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONGeoLocationBaseRequest;

import org.json.JSONException;

/**
 * POST reporting a compliance client failure (code and message) for the given tokenId.
 */
public class JSONNotifyErrorRequest extends JSONGeoLocationBaseRequest {
    private static final String TAG = JSONNotifyErrorRequest.class.getSimpleName();

    public JSONNotifyErrorRequest(String sessionToken, String userToken, int errorCode, String errorMessage,
                                  String tokenId, GeoLocationResponseListener responseListener) {
        super(sessionToken, userToken, responseListener);
        try {
            request.put("tokenId", tokenId);
            request.put("errorCode", errorCode);
            request.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            // A JSONException is only logged, which leaves out the fields after the failing put;
            // the object is still created and can be sent.
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public String getEndpoint() {
        return "detection/error";
    }
}
