/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class PermissionNotGrantedException extends GeoComplyClientException {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
