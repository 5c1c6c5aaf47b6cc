/*
 * Gson-filled rate-app feedback settings: an on/off switch, a maximum cancel count and a list of
 * feedback entries.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import com.dalmenia.betdroid_lib.RateAppFeedbackConfig;

import java.util.ArrayList;

public class FeedbackConfig {
    private boolean enable;
    private int maxCancelCount;
    /**
     * The list stays empty when the key is missing, because Gson keeps this initializer; an
     * explicit JSON null replaces it with null.
     */
    private ArrayList<RateAppFeedbackConfig> cfg = new ArrayList<>();

    public boolean isEnable() {
        return enable;
    }

    public int getMaxCancelCount() {
        return maxCancelCount;
    }

    public ArrayList<RateAppFeedbackConfig> getCfg() {
        return cfg;
    }
}
