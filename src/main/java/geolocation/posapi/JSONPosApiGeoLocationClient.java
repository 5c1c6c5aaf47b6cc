/*
 * Routes geolocation requests to the "GeoLocation.svc" service by passing that suffix and the
 * request to the inherited execute.
 */
package geolocation.posapi;

import android.util.Log;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

import geolocation.JSONPosApiClient;

public class JSONPosApiGeoLocationClient extends JSONPosApiClient {
    private static final String tag = "JSONPosApiGeoLocationClient";
    private final String GEOLOCATION_ENDPOINT_SUFFIX = "GeoLocation.svc";

    public JSONPosApiGeoLocationClient(AppConfig appConfig) {
        super(appConfig);
        Log.d(tag,"JSONPosApiGeoLocationClient");
    }
    public void execute(JSONPosRequest jsonPosRequest){
        // The request itself supplies the endpoint, method, body and headers.
        execute(GEOLOCATION_ENDPOINT_SUFFIX, jsonPosRequest);
    }
}
