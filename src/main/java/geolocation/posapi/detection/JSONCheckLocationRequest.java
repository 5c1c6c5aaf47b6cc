/*
 * GET request for location detection. Its endpoint is detection/location with the tokenId query
 * appended, and it optionally puts micLocFlag into the inherited JSON body.
 */
package geolocation.posapi.detection;

import android.util.Log;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONGeoLocationBaseRequest;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class JSONCheckLocationRequest extends JSONGeoLocationBaseRequest {
    private static final String TAG = JSONCheckLocationRequest.class.getSimpleName();

    /**
     * tokenId is appended unencoded; "abc" gives "detection/location?tokenId=abc", and a null id
     * gives "tokenId=null".
     */
    private final String ENDPOINT = "detection/location?tokenId=";

    private String tokenId;

    public JSONCheckLocationRequest(String sessionToken, String userToken, GeoLocationResponseListener responseListener, String tokenId, String micLocFlag) {
        super(sessionToken, userToken,responseListener);
        this.tokenId=tokenId;
        // A null or empty flag leaves the body empty; a put failure is only logged.
        if(micLocFlag != null && !micLocFlag.equalsIgnoreCase("")){
            try {
                request.put("micLocFlag",micLocFlag);
            } catch (JSONException e) {
                Log.d(TAG,e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public String httpMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    public String getEndpoint() {
        return ENDPOINT+tokenId;
    }
}
