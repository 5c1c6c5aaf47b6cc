/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class GeoComplyClientException extends Exception {
    public GeoComplyClientException(String message) {
        super(message);
    }
}
