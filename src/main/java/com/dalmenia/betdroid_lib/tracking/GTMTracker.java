/*
 * Forwards rate-the-app events to TrackerHandler through a lazily created singleton.
 */
package com.dalmenia.betdroid_lib.tracking;

import android.content.Context;

/**
 * Tag-manager events, forwarded to the TrackerHandler.
 */
public class GTMTracker {

    private static GTMTracker instance;

    public enum RateTheApp {
        RateTheAppOpen, RateTheAppRate, RateTheAppLater
    }

    /**
     * The context argument is not used, and only the first call creates the instance.
     */
    public static synchronized GTMTracker getInstance(Context context) {
        if (instance == null) {
            instance = new GTMTracker();
        }
        return instance;
    }

    public void onRateTheAppEvent(RateTheApp event) {
        // The value sent is the constant's name, for example "RateTheAppLater".
        TrackerHandler.getInstance().track("rateTheApp", event.name());
    }
}
