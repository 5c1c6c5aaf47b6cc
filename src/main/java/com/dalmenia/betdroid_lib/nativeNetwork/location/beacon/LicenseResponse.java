package com.dalmenia.betdroid_lib.nativeNetwork.location.beacon;

/** Answer of the GeoComply license call. */
public class LicenseResponse {
    public String License;
}
