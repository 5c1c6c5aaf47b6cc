/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public interface GeoComplyClientStopUpdatingListener {
    void onStopUpdating(Error error, String message);
}
