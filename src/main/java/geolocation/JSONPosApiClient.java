/*
 * Sends JSON requests to a position API and reports results through callbacks on the request
 * object. A caller passes a path and a JSONPosRequest to execute, which builds a GET or POST for
 * base/V3/path/endpoint with JSON and access-id headers, lets the request add its own headers, and
 * queues the HTTP call on a single worker thread. The worker reads the body and treats status 200
 * or 403 as success, parsing the body into a JSONObject. Any other status is reported as a failure
 * with that status, and local errors are reported with small numeric codes. Callbacks therefore
 * run on the worker thread, not the caller's.
 */
package geolocation;

import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPosApiClient {

    private static final String tag = "JSONPosApiClient";
    /**
     * Header that carries the access id on every request; setCustomHeaders may add more.
     */
    private final String HEADER_ACCESS_ID = "x-bwin-accessId";
    /**
     * One-thread pool: requests run one at a time, in the order execute submits them.
     */
    private final Executor executor;
    private final HttpClient client;
    private final String posApiURL;
    private final String accessId;

    /**
     * A standalone brand takes the URL and access id from the given config. Otherwise both come
     * from the loaded init data (account base URL and partner id), and brandConfig is not read.
     */
    public JSONPosApiClient(AppConfig brandConfig) {
        if(BetdroidApplication.instance().getBrandConfig().isStandAloneApp()) {
            posApiURL = brandConfig.getPosApiUrl();
            accessId = brandConfig.getPosApiAccessId();
            executor = Executors.newFixedThreadPool(1);
        } else {
            posApiURL = SingleInitConfig.instance().getFinalDataTobeLoaded().getBaseUrlAccount();
            accessId = SingleInitConfig.instance().getFinalDataTobeLoaded().getPartnerId();
            executor = Executors.newFixedThreadPool(1);
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        // 20-second limits for connecting and for waiting on socket data; a timeout reaches the
        // worker as an IOException and is reported with code 2.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        client = new DefaultHttpClient(httpParams);
    }

    protected void execute(final String path, final JSONPosRequest request) {

        // A null request is dropped without any callback.
        if (request == null) {
            return;
        }

        try {
            // The body is built and wrapped even for GET, but only a POST carries it.
            final String requestBody = request.requestAsJSONString();
            StringEntity requestEntity = new StringEntity(requestBody, "application/json", "UTF-8");
            requestEntity.setContentType("application/json");
            final String targetURL = "%s/V3/%s/%s";
            
            // Example: base URL B, path P and endpoint E give B/V3/P/E; a null endpoint is
            // formatted as the text null.
            final String url = String.format(targetURL, posApiURL, path, request.getEndpoint());
            Log.d(tag, "url:"+url);
            final HttpRequestBase httpRequest;
            // Any method string other than GET produces a POST.
            if (request.httpMethod().equals(JSONPosRequest.HTTP_METHOD_GET)) {
                httpRequest = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                post.setEntity(requestEntity);
                httpRequest = post;
            }
            httpRequest.addHeader("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json");
            httpRequest.addHeader(HEADER_ACCESS_ID, accessId);

            // Runs after the default headers, so the request can add to them just before the call
            // is queued.
            request.setCustomHeaders(httpRequest);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse response;

                    try {
                        // The HTTP call and everything after it run on the executor thread.
                        response = client.execute(httpRequest);
                        HttpEntity entity = response.getEntity();
                        BufferedReader reader;
                        JSONObject jsonObjectResponse = null;
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;

                        if (entity != null) {
                            reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                            while ((line = reader.readLine()) != null) {
                                // Lines are joined without separators, so line breaks in the body
                                // are dropped before parsing.
                                stringBuilder.append(line);
                            }
                        } else {
                            Log.i(tag, "No body in response");
                            request.onRequestFailed(url, 0, false);
                        }
                        Log.d(tag, "body:" +stringBuilder.toString());
                        int statusCode = response.getStatusLine().getStatusCode();
                        Log.d(tag, "HTTP statusCode:" + statusCode);
                        // 403 also counts as success, so onRequestSuccess must cope with an error
                        // body; an empty body is passed as null.
                        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            if (stringBuilder.toString().length() != 0) {
                                jsonObjectResponse = new JSONObject(stringBuilder.toString());
                            }
                            request.onRequestSuccess(url, jsonObjectResponse);
                        } else {
                            if (stringBuilder.toString().length() != 0) {
                                jsonObjectResponse = new JSONObject(stringBuilder.toString());
                            }
                            Log.d(tag, "invalid status code " + statusCode + " failureResponse-" + jsonObjectResponse);
                            if (jsonObjectResponse != null && jsonObjectResponse.has("code")) {
                                // Server codes 207, 209 and 210 in the body mark the failure as a
                                // lock and are reported with isLockedNow true; any other code, or
                                // none, reports false.
                                if (jsonObjectResponse.getInt("code") == 207 || jsonObjectResponse.getInt("code") == 209 ||
                                        jsonObjectResponse.getInt("code") == 210 ) {
                                    Log.d(tag, "posserver-failure-response-code " + jsonObjectResponse.getInt("code") + "-" + jsonObjectResponse.toString());
                                    request.onRequestFailed(url, statusCode, true);
                                } else {
                                    request.onRequestFailed(url, statusCode, false);
                                }
                            } else {
                                request.onRequestFailed(url, statusCode, false);
                            }
                        }
                    } catch (ClientProtocolException e) {
                        Log.i(tag, "ClientProtocolException", e);
                        // Local failures use small codes in place of an HTTP status: 0 no body, 1
                        // protocol error, 2 I/O error, 3 unparsable JSON, 4 unsupported encoding.
                        request.onRequestFailed(url, 1, false);
                    } catch (IOException e) {
                        Log.i(tag, "IOException", e);
                        request.onRequestFailed(url, 2, false);
                    } catch (JSONException e) {
                        Log.i(tag, "JSONException", e);
                        // A JSONException thrown by onRequestSuccess also lands here and is
                        // reported with code 3.
                        request.onRequestFailed(url, 3, false);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.i(tag, "UnsupportedEncodingException", e);
            // The URL is rebuilt by concatenation because url is scoped to the try block; with a
            // null endpoint it ends in a trailing slash.
            if (request.getEndpoint() != null) {
                request.onRequestFailed(posApiURL + "/V3/" + path + "/" + request.getEndpoint(), 4, false);
            } else {
                request.onRequestFailed(posApiURL + "/V3/" + path + "/" , 4, false);
            }
        } catch (Exception e) {
            // Other errors raised before queuing, such as from requestAsJSONString or
            // setCustomHeaders, are only printed and no callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Contract a request implements: it supplies its body, method, endpoint and extra headers, and
     * learns the outcome through onRequestFailed or onRequestSuccess.
     */
    public interface JSONPosRequest {

        String HTTP_METHOD_GET = "GET";
        String HTTP_METHOD_POST = "POST";

        String requestAsJSONString();

        /**
         * http_status holds either the HTTP status or one of the local codes 0 to 4; isLockedNow
         * is true only for body codes 207, 209 and 210.
         */
        void onRequestFailed(String url, int http_status, boolean isLockedNow);

        void onRequestSuccess(String url, JSONObject jsonObj) throws JSONException;

        String httpMethod();

        String getEndpoint();

        void setCustomHeaders(HttpRequestBase httpRequest);
    }
}
