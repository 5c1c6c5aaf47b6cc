/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public interface IGeoComplyClient {
    enum LocationServiceType {
        GPS, WIFI, BLUETOOTH
    }
}
