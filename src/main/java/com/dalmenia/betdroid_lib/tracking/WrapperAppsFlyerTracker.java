package com.dalmenia.betdroid_lib.tracking;

import android.content.Context;

/**
 * Attribution events of the wrapper. The attribution SDK is not part of the app: what it would
 * report (the deep link of the campaign the app was opened from) is handed in with
 * setDeepLinkUrlFromAppsFlyer.
 */
public class WrapperAppsFlyerTracker {

    private static String deepLinkUrl;

    public static String getDeepLinkUrlFromAppsFlyer() {
        return deepLinkUrl;
    }

    public static void setDeepLinkUrlFromAppsFlyer(String url) {
        deepLinkUrl = url;
    }

    public static void handleMainActivityOnCreate(String defaultCurrency) {
        TrackerHandler.getInstance().track("appOpen", defaultCurrency);
    }

    public static void handleSuccessfulBetPlacement(Context context) {
        TrackerHandler.getInstance().track("betPlaced", null);
    }
}
