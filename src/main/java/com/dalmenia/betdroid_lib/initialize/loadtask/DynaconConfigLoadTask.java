/*
 * Builds one request URL from the environment's config URL plus country and state query
 * parameters, makes a single GET and lets Gson turn a 200 answer into the DynaconConfigInfo that
 * getInfo returns. Each failure is only logged, whether it is a non-200 status, a timeout, an I/O
 * error or bad JSON, and info keeps whatever it held before.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask;

import android.net.Uri;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads the configs from the config server (the env file's dynacon URL) for the device's country and the current
 * state. doUpdate blocks: run it on a worker thread. getInfo is null when the load failed.
 */
public class DynaconConfigLoadTask {
    private static final String TAG = "DynaconConfigLoadTask";
    /**
     * Only chooses the log prefix; the request is the same either way.
     */
    private final boolean isRegionCheck;
    private DynaconConfigInfo info;

    public DynaconConfigLoadTask(boolean isRegionCheck) {
        this.isRegionCheck = isRegionCheck;
    }

    public void doUpdate() {
        BetdroidApplication app = BetdroidApplication.instance();
        String state = Prefs.getLastStateCode(app);
        // country is the default locale's region code and may be empty. With no stored state the
        // request still carries a state parameter with an empty value.
        String url = Uri.parse(EnvironmentConfigManager.getCurrentEnvironmentConfig(app).getDynaconUrl()).buildUpon()
                .appendQueryParameter("country", Locale.getDefault().getCountry())
                .appendQueryParameter("state", state == null ? "" : state)
                .build().toString();
        Log.i(TAG, (isRegionCheck ? "region check " : "config load ") + url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 20 seconds for connecting and 20 for reading; running over either throws into
            // the catch below.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "config server answered HTTP " + connection.getResponseCode());
                return;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                // Gson returns null for an empty body, so even a 200 answer can leave info null.
                info = new Gson().fromJson(reader, DynaconConfigInfo.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "config not loaded: " + e);
        }
    }

    public DynaconConfigInfo getInfo() {
        return info;
    }
}
