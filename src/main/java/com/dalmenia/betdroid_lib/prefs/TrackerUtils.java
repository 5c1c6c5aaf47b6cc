/*
 * Updates and announces the endpoint that OtherLevels events go to. The static
 * BwinOtherLevelsTracker.internalOlEndPoint holds the current value. The update method writes it
 * to private preferences and to that field. The init method reports the field's current value to
 * TrackerHandler.
 */
package com.dalmenia.betdroid_lib.prefs;

import android.content.Context;

import com.dalmenia.betdroid_lib.tracking.BwinOtherLevelsTracker;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;

/**
 * Stored settings of the trackers.
 */
public class TrackerUtils {

    /**
     * The private SharedPreferences file that endpoint URLs are stored in.
     */
    private static final String PREFS_NAME = "tracker_prefs";

    public static void intialBwinOtherLevelEvent() {
        // Reports whatever endpoint the static field holds at call time, which may be null if no
        // update has run yet.
        TrackerHandler.getInstance().track("otherLevelsInit", BwinOtherLevelsTracker.internalOlEndPoint);
    }

    public static void updateBwinOtherLevelsEndPoint(Context context, String key, String url) {
        // apply() writes in the background, and the in-memory field is updated at once, so later
        // events see the new URL without reading preferences.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, url).apply();
        BwinOtherLevelsTracker.internalOlEndPoint = url;
    }
}
