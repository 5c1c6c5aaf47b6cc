package geolocation.posapi.detection;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONGeoLocationBaseRequest;

/**
 * POST that starts the cycle; the server answers with the first command.
 */
public class JSONInitializeRequest extends JSONGeoLocationBaseRequest {

    public JSONInitializeRequest(String sessionToken, String userToken, GeoLocationResponseListener responseListener) {
        super(sessionToken, userToken, responseListener);
    }

    @Override
    public String getEndpoint() {
        return "detection/initialize";
    }
}
