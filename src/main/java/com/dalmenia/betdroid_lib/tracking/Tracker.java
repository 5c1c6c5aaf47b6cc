/*
 * Sends fixed-name app events to TrackerHandler, with each argument turned into a text value.
 */
package com.dalmenia.betdroid_lib.tracking;

/**
 * App-level tracking events, forwarded to the TrackerHandler.
 */
public class Tracker {

    public static void handleAppNotAllowedInCountryDialog() {
        // Country-dialog events send null as their value, which is recorded as "null".
        TrackerHandler.getInstance().track("appNotAllowedInCountryDialog", null);
    }

    public static void handleNotAllowedCountryDialog() {
        TrackerHandler.getInstance().track("notAllowedCountryDialog", null);
    }

    public static void handleLoggedInStateChange(boolean loggedIn) {
        // Sends "true" or "false".
        TrackerHandler.getInstance().track("loggedInStateChange", String.valueOf(loggedIn));
    }

    public static void handleUpgradeOkButtonClick(boolean isForced, boolean isFromPlayStore) {
        // Both flags are joined with a comma, so a forced upgrade outside the Play Store gives
        // "true,false".
        TrackerHandler.getInstance().track("upgradeOkButtonClick", isForced + "," + isFromPlayStore);
    }
}
