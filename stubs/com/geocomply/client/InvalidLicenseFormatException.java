/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class InvalidLicenseFormatException extends GeoComplyClientException {
    public InvalidLicenseFormatException(String message) {
        super(message);
    }
}
