/*
 * Holds the biometric login state in one shared instance that callers update through the setters
 * and KibanaEventTracker.sendBioMetricEvent serialises. Values stay between sends, so a field that
 * is not reset keeps its last value in later events; every value is a string.
 */
package com.dalmenia.kibana.model;

/**
 * State of the biometric login, filled by the handlers and sent by KibanaEventTracker.sendBioMetricEvent().
 */
public class KibanaBioMetricEvent {
    private static final KibanaBioMetricEvent INSTANCE = new KibanaBioMetricEvent();

    private String enable;
    private String isBioMetricSupported;
    private String authenticationStatus;
    private String isLoggedIn;

    public static KibanaBioMetricEvent getInstance() {
        return INSTANCE;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setIsBioMetricSupported(String isBioMetricSupported) {
        this.isBioMetricSupported = isBioMetricSupported;
    }

    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public void setIsLoggedIn(String isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }
}
