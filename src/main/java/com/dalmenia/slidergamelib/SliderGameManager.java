package com.dalmenia.slidergamelib;

import android.util.Log;

/**
 * State the slider games are started with: language and the player's screen name (cleared on logout).
 */
public class SliderGameManager {

    private static final String TAG = "SliderGameManager";
    private static String locale;
    private static String screenName;

    public static void changeLocale(String newLocale) {
        Log.i(TAG, "changeLocale " + newLocale);
        locale = newLocale;
    }

    public static void setScreenName(String name) {
        screenName = name;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        screenName = null;
    }

    public static String getLocale() {
        return locale;
    }

    public static String getScreenName() {
        return screenName;
    }
}
