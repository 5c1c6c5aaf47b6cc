/*
 * Stand-in for the risk-profiling SDK's connection interface (not served by any registry): the network layer the SDK
 * hands its requests to. Only the members the app's LBProfilingConnections implements and uses.
 */
package com.dalsalio.TrustDefender;

import java.io.InputStream;
import java.util.Map;

public interface TMXProfilingConnectionsInterface {

    enum HttpMethod {
        GET,
        POST
    }

    interface TMXCallback {
        void onComplete(TMXHttpResponseCode responseCode, InputStream body);
    }

    /** An HTTP status, or a negative SDK code: -1 no connection or other failure, -3 unknown host, -4 timeout. */
    class TMXHttpResponseCode {
        private final int code;

        public TMXHttpResponseCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    void httpRequest(HttpMethod method, String url, Map<String, String> headers, byte[] body, TMXCallback callback);

    void socketRequest(String server, int port, String data);

    void resolveHostByName(String host);

    void cancelProfiling();
}
