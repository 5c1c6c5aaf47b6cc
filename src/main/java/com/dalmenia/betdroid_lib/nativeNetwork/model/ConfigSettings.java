package com.dalmenia.betdroid_lib.nativeNetwork.model;

/** Settings of the Nevada mobile service app (Gson model, field names as the service sends them). */
public class ConfigSettings {
    private String MobileServiceAppIndigoUrl;
    private boolean EnableRateMyApp;
    private boolean MobileServiceAppIsBeaconEnabled;

    public String getMobileServiceAppIndigoUrl() {
        return MobileServiceAppIndigoUrl;
    }

    public boolean isEnableRateMyApp() {
        return EnableRateMyApp;
    }

    public boolean isMobileServiceAppIsBeaconEnabled() {
        return MobileServiceAppIsBeaconEnabled;
    }
}
