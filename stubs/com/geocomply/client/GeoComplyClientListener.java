/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public interface GeoComplyClientListener {
    void onGeolocationAvailable(String encryptedResponse);

    void onGeolocationFailed(Error error, String message);
}
