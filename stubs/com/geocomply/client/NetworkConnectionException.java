/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class NetworkConnectionException extends GeoComplyClientException {
    public NetworkConnectionException(String message) {
        super(message);
    }
}
