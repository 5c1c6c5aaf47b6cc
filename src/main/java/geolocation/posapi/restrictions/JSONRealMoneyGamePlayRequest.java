package geolocation.posapi.restrictions;

import geolocation.auth.GeoLocationResponseListener;
import geolocation.posapi.JSONGeoLocationBaseRequest;

import org.apache.http.client.methods.HttpGet;

/**
 * GET asking whether real-money game play is allowed; answered with a command like the others.
 */
public class JSONRealMoneyGamePlayRequest extends JSONGeoLocationBaseRequest {

    public JSONRealMoneyGamePlayRequest(String sessionToken, String userToken, GeoLocationResponseListener responseListener) {
        super(sessionToken, userToken, responseListener);
    }

    @Override
    public String httpMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    public String getEndpoint() {
        return "restrictions/realMoneyGamePlay";
    }
}
