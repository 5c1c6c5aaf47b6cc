/*
 * Base request for geolocation POS API calls. It sends the JSON body held in request as a POST,
 * with the session and user tokens as headers, and passes success and failure on to the listener.
 * Subclasses add fields to request and override the endpoint, and may override the method.
 */
package geolocation.posapi;

import android.util.Log;

import geolocation.JSONPosApiClient;
import geolocation.auth.GeoLocationResponseListener;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGeoLocationBaseRequest implements JSONPosApiClient.JSONPosRequest{
    private static final String tag = "JSONGeoLocationBaseRequest";
    /**
     * Protected so subclasses can put fields into it; it starts empty, so the base request
     * serializes as "{}".
     */
    protected JSONObject request;
    private final GeoLocationResponseListener responseListener;
    private String sessionToken;
    private String userToken;
    private final String HEADER_SESSION_TOKEN = "x-bwin-session-token";
    private final String HEADER_USER_TOKEN = "x-bwin-user-token";

    public JSONGeoLocationBaseRequest(String sessionToken,String userToken,final GeoLocationResponseListener responseListener){
        Log.d(tag,"JSONGeoLocationBaseRequest");
        this.sessionToken = sessionToken;
        this.userToken = userToken;
        this.responseListener = responseListener;
        request = new JSONObject();
    }

    @Override
    public String httpMethod() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    public String getEndpoint() {
        // Empty here; subclasses supply the path.
        return "";
    }

    @Override
    public String requestAsJSONString() {
        // Serialized on each call, so fields added after construction are included.
        return request.toString();
    }

    @Override
    public void setCustomHeaders(HttpRequestBase httpRequest) {
        // Tokens are sent exactly as given to the constructor.
        httpRequest.addHeader(HEADER_SESSION_TOKEN, sessionToken);
        httpRequest.addHeader(HEADER_USER_TOKEN, userToken);

    }

    @Override
    public void onRequestSuccess(String url, JSONObject response) throws JSONException {
        Log.d(tag,"onRequestSuccess");
        // A JSONException thrown by the listener propagates to the caller.
        responseListener.onRequestSuccess(url, response);
    }

    @Override
    public void onRequestFailed(String url, int statuscode, boolean errorPopUp) {
        Log.d(tag,"onRequestFailed");
        // The listener method is spelled onRequestFaild. URL, status code and popup flag pass
        // through unchanged.
        responseListener.onRequestFaild(url,statuscode,errorPopUp);

    }
}
