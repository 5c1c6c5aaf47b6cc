/*
 * Every event passes through track, which logs it and appends "event:value" to a bounded list
 * under the instance lock. getEvents gives callers a snapshot of that list. The convenience
 * methods each read one current value from preferences or the locale and pass it to track.
 */
package com.dalmenia.betdroid_lib.tracking;

import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app's tracking events. No analytics SDK is part of the app, so each event is logged
 * and kept in a short in-memory list (the last 100).
 */
public class TrackerHandler {

    private static final String TAG = "TrackerHandler";
    /**
     * The upper bound on how many events the list keeps.
     */
    private static final int MAX_EVENTS = 100;
    private static TrackerHandler instance;
    private final List<String> events = new ArrayList<>();

    public static synchronized TrackerHandler getInstance() {
        if (instance == null) {
            instance = new TrackerHandler();
        }
        return instance;
    }

    /**
     * String concatenation records a null value as "null".
     */
    public synchronized void track(String event, String value) {
        Log.i(TAG, event + ": " + value);
        // When the list is full, the oldest entry is removed before the new one is added, so the
        // size never goes past 100. The 101st event drops the first.
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event + ":" + value);
    }

    public synchronized List<String> getEvents() {
        // The copy lets callers iterate without holding the lock and without seeing later changes.
        return new ArrayList<>(events);
    }

    public void registerCountryCode() {
        // Reads the last stored state code through the application instance, so it needs the
        // application to exist.
        track("registerCountryCode", Prefs.getLastStateCode(BetdroidApplication.instance()));
    }

    public void trackUpdateState(String stateCode) {
        track("updateState", stateCode);
    }

    public void unRegister() {
        track("unRegister", null);
    }

    public void updateLanguage() {
        track("updateLanguage", LocaleHelper.getCurrentLanguage());
    }
}
