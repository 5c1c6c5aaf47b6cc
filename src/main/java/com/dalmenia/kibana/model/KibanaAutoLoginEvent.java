package com.dalmenia.kibana.model;

/**
 * State of the keep-me-signed-in login, filled by the handlers and sent by KibanaEventTracker.sendAutoLoginEvent().
 */
public class KibanaAutoLoginEvent {
    private static final KibanaAutoLoginEvent INSTANCE = new KibanaAutoLoginEvent();

    private String enable;
    private String isLoggedIn;

    public static KibanaAutoLoginEvent getInstance() {
        return INSTANCE;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setIsLoggedIn(String isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }
}
