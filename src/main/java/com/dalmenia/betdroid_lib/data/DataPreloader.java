/*
 * Lazily creates one preloader. When startPreloadFirstData is called, it asks
 * ResponseHanlderService for the standings list through the activity the preloader was built with.
 */
package com.dalmenia.betdroid_lib.data;

import android.app.Activity;
import android.util.Log;

import com.dalmenia.betdroid_lib.nativeNetwork.ResponseHanlderService;

/** Loads the first stadium (Nevada) data once the app is authenticated: the contest standings. */
public class DataPreloader {
    private static final String TAG = "DataPreloader";
    private static DataPreloader instance;
    private final Activity activity;

    private DataPreloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call's activity is kept. Later calls return that instance whatever activity
     * they pass, and the static field keeps that activity referenced.
     */
    public static synchronized DataPreloader getInstance(Activity activity) {
        if (instance == null) {
            instance = new DataPreloader(activity);
        }
        return instance;
    }

    public void startPreloadFirstData() {
        Log.i(TAG, "preload standings");
        ResponseHanlderService.getInstance(activity).GetStandingsList();
    }
}
