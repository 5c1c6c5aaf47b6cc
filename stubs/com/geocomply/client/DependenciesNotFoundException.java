/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class DependenciesNotFoundException extends GeoComplyClientException {
    public DependenciesNotFoundException(String message) {
        super(message);
    }
}
