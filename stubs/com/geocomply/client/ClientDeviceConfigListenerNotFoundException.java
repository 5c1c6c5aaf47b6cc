/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class ClientDeviceConfigListenerNotFoundException extends GeoComplyClientException {
    public ClientDeviceConfigListenerNotFoundException(String message) {
        super(message);
    }
}
