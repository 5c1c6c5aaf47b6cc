/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class IsUpdatingLocationException extends GeoComplyClientException {
    public IsUpdatingLocationException(String message) {
        super(message);
    }
}
