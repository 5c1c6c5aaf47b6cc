/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

import java.util.Set;

public interface GeoComplyClientDeviceConfigListener {
    boolean onLocationServicesDisabled(Set<IGeoComplyClient.LocationServiceType> services);
}
