/*
 * Builds the JSON body that posts an encrypted location response. The base constructor sets up the
 * session token, user token and listener. The token id and encrypted response are then added to
 * its request object, and getEndpoint supplies the relative path.
 */
package geolocation.posapi.detection;

import android.util.Log;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONGeoLocationBaseRequest;

import org.json.JSONException;

/**
 * POST of the compliance client's encrypted location response for the given tokenId.
 */
public class JSONUpdateLocationRequest extends JSONGeoLocationBaseRequest {
    private static final String TAG = JSONUpdateLocationRequest.class.getSimpleName();

    public JSONUpdateLocationRequest(String sessionToken, String userToken, GeoLocationResponseListener responseListener,
                                     String encryptedGeoComplyResponse, String tokenId) {
        super(sessionToken, userToken, responseListener);
        try {
            request.put("tokenId", tokenId);
            request.put("encryptedGeoComplyResponse", encryptedGeoComplyResponse);
        } catch (JSONException e) {
            // A failed put is only logged, which leaves the request without the fields that were
            // not added.
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public String getEndpoint() {
        return "detection/location";
    }
}
