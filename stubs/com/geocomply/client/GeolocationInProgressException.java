/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class GeolocationInProgressException extends GeoComplyClientException {
    public GeolocationInProgressException(String message) {
        super(message);
    }
}
