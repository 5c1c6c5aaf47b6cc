/*
 * Reads and writes the app's stored settings in the private betdroid_prefs file, which is looked
 * up again on each call. Accessors without a Context go through BetdroidApplication.instance(), so
 * the application's onCreate must have run first. Writes use apply(): the in-memory values change
 * at once and are saved to disk in the background, so a read right after a write already sees the
 * new value. Missing keys read as the default given at each call. Two settings are not stored here
 * at all; they are read from the current AppConfig.
 */
package com.dalmenia.betdroid_lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

/**
 * The app's stored settings, in one SharedPreferences file. Where callers use two names for one value (setLoggedIn /
 * getIsLoggedIn, setRegistration / isRegistrationDone, setEnableKibanaLogger / isKIbanaLogerEnabled), both names
 * use the same key.
 */
public class Prefs {
    private static final String TAG = "Prefs";
    /**
     * Private mode: only this app can open the file.
     */
    private static final String PREFS_NAME = "betdroid_prefs";
    private static final String LOGGED_IN = "is_logged_in";
    private static final String REGISTRATION = "is_registration";
    private static final String KIBANA_ENABLED = "kibana_logger_enabled";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String CANCEL_COUNT = "cancel_count";
    private static final String LOBBY_URL = "lobby_url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application as Context; while BetdroidApplication.instance() is still null, the
     * lookup throws NullPointerException.
     */
    private static SharedPreferences prefs() {
        return prefs(BetdroidApplication.instance());
    }

    /**
     * def is returned only when the key is absent; a non-string value under the key makes
     * SharedPreferences throw ClassCastException.
     */
    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Absent keys read as false, so every flag read through here is off until it is set.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** reset true sets the count back to 0, false adds one. */
    private static void increment(Context context, String key, boolean reset) {
        // Reads the current count, with 0 as the default, and writes the new one in the same
        // expression: a stored 2 becomes 3, a missing key becomes 1, and reset stores 0 whatever
        // was there.
        prefs(context).edit().putInt(key, reset ? 0 : prefs(context).getInt(key, 0) + 1).apply();
    }

    /**
     * Kept as a string, not a boolean; the default comes back when nothing is stored or after
     * onStateChanged has removed the key.
     */
    public static String getIsLoggedIn() {
        return prefs().getString(LOGGED_IN, "");
    }

    public static void setLoggedIn(String value) {
        prefs().edit().putString(LOGGED_IN, value).apply();
    }

    /**
     * Also a string; the same default comes back until setRegistration has run.
     */
    public static String isRegistrationDone() {
        return prefs().getString(REGISTRATION, "");
    }

    public static void setRegistration(String value) {
        prefs().edit().putString(REGISTRATION, value).apply();
    }

    /** A new state starts logged out. */
    public static void onStateChanged() {
        // Only the login flag goes; the stored credentials, the auto-login flag and the last login
        // time stay.
        prefs().edit().remove(LOGGED_IN).apply();
    }

    public static String getCampaignPayload() {
        return prefs().getString("campaign_payload", "");
    }

    public static void setCampaignPayload(String payload) {
        prefs().edit().putString("campaign_payload", payload).apply();
    }

    public static void setLiveAlertEnabled(boolean enabled) {
        prefs().edit().putBoolean("live_alert_enabled", enabled).apply();
    }

    public static boolean isKIbanaLogerEnabled(Context context) {
        return getBoolean(context, KIBANA_ENABLED);
    }

    public static void setEnableKibanaLogger(Context context, boolean enabled) {
        putBoolean(context, KIBANA_ENABLED, enabled);
    }

    public static String getKibanaLoggerUrl(Context context) {
        // Null when no URL is stored.
        return getString(context, "kibana_logger_url", null);
    }

    public static void setKibanaLoggerUrl(Context context, String url) {
        putString(context, "kibana_logger_url", url);
    }

    /** "0" when no login time is stored. */
    public static String getLastLoginDateTime(Context context) {
        return getString(context, LAST_LOGIN_TIME, "0");
    }

    public static void setLastLoginDateTime(Context context, String time) {
        putString(context, LAST_LOGIN_TIME, time);
    }

    public static void clearlastLoginTime(Context context) {
        // After this the getter returns "0" again.
        prefs(context).edit().remove(LAST_LOGIN_TIME).apply();
    }

    /** Sets whether the fast-login offer is suppressed. */
    public static void dontShowAgainEnabled(Context context, boolean enabled) {
        putBoolean(context, "dont_show_again", enabled);
    }

    public static boolean isDontShowAgainEnabled(Context context) {
        return getBoolean(context, "dont_show_again");
    }

    public static void incrementLaunchCount(Context context, boolean reset) {
        increment(context, LAUNCH_COUNT, reset);
    }

    public static int getCancelCount(Context context) {
        // 0 until the first increment, or after a reset.
        return prefs(context).getInt(CANCEL_COUNT, 0);
    }

    public static void incrementCancelCount(Context context, boolean reset) {
        increment(context, CANCEL_COUNT, reset);
    }

    public static String getEncryptedUserCredentials(Context context) {
        // Stores and returns the string exactly as passed; null when none is stored.
        return getString(context, "encrypted_credentials", null);
    }

    public static void setEncryptedUserCredentials(Context context, String credentials) {
        putString(context, "encrypted_credentials", credentials);
    }

    /** BwinConstants.STATE_NA until a state is stored. */
    public static String getLastStateCode(Context context) {
        return getString(context, "last_state_code", BwinConstants.STATE_NA);
    }

    public static void setLastStateCode(Context context, String stateCode) {
        // InitializeManager writes the server's state here only when the stored one is empty or
        // STATE_NA, so a state that is already stored is kept.
        putString(context, "last_state_code", stateCode);
    }

    /**
     * Null until a lobby URL is stored; getStateSwitchUrl returns this same value.
     */
    public static String getLobbyurl(Context context) {
        return getString(context, LOBBY_URL, null);
    }

    public static void setLobbyurl(Context context, String url) {
        // Overwrites the previous lobby URL, which is also the page that getStateSwitchUrl
        // returns.
        putString(context, LOBBY_URL, url);
    }

    /** The page shown while the state is not valid: the last lobby URL. */
    public static String getStateSwitchUrl(Context context) {
        return getLobbyurl(context);
    }

    public static String getNewInstallID(Context context) {
        // Null until an install id has been stored.
        return getString(context, "new_install_id", null);
    }

    public static void setNewInstallID(Context context, String installId) {
        putString(context, "new_install_id", installId);
    }

    public static String getRatingFeedback(Context context) {
        // Null when nothing is stored, or after clearRatingFeedback.
        return getString(context, "rating_feedback", null);
    }

    public static void setRatingFeedback(Context context, String feedback) {
        putString(context, "rating_feedback", feedback);
    }

    public static void clearRatingFeedback(Context context) {
        prefs(context).edit().remove("rating_feedback").apply();
    }

    public static String getStatusTopColor(Context context) {
        // Both status colours default to #000000 when none is stored.
        return getString(context, "status_top_color", "#000000");
    }

    public static void setStatusTopColor(Context context, String color) {
        putString(context, "status_top_color", color);
    }

    public static String getStatusBottomColor(Context context) {
        return getString(context, "status_bottom_color", "#000000");
    }

    public static void setStatusBottomColor(Context context, String color) {
        putString(context, "status_bottom_color", color);
    }

    public static int getVersionCode(Context context) {
        // 0 when no version code has been stored.
        return prefs(context).getInt("version_code", 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt("version_code", versionCode).apply();
    }

    public static boolean isAutoLogin(Context context) {
        return getBoolean(context, "auto_login");
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        putBoolean(context, "auto_login", autoLogin);
    }

    /** The general config's screen-capture flag; true makes the home screen secure. */
    public static boolean isEnableScreenCapture(Context context) {
        // The Context is not used: the value comes from the general config that InitializeManager
        // loaded, so it follows the current config and nothing is saved in this file.
        return AppConfig.instance().getGeneralConfig().isEnableScreenCapture();
    }

    public static boolean isEnableSingleAccount(Context context) {
        // Also ignores the Context and reads the features config.
        return AppConfig.instance().getFeaturesConfig().isEnableSingleAccount();
    }

    public static boolean isFingerprintLogin(Context context) {
        return getBoolean(context, "fingerprint_login");
    }

    public static void setFingerprintLogin(Context context, boolean enabled) {
        putBoolean(context, "fingerprint_login", enabled);
    }

    public static boolean isRateAppPending(Context context) {
        return getBoolean(context, "rate_app_pending");
    }

    public static void setRateAppPending(Context context, boolean pending) {
        putBoolean(context, "rate_app_pending", pending);
    }

    public static boolean isRatingGiven(Context context) {
        return getBoolean(context, "rating_given");
    }

    public static void setRatingGiven(Context context, boolean given) {
        putBoolean(context, "rating_given", given);
    }

    public static boolean isSliderGameEnabled(Context context) {
        return getBoolean(context, "slider_game_enabled");
    }

    public static void setSliderGameEnabled(Context context, boolean enabled) {
        putBoolean(context, "slider_game_enabled", enabled);
    }

    public static void setSliderAnimated(Context context, boolean animated) {
        putBoolean(context, "slider_animated", animated);
    }

    public static void setCNSSUbLabelName(Context context, String name) {
        putString(context, "cns_sub_label_name", name);
    }

    public static void setLastBwinOtherLevelUrl(Context context, String url) {
        putString(context, "last_other_level_url", url);
    }

    public static String getWebLangPref(Context context) {
        // Null until a language is stored.
        return getString(context, "web_lang", null);
    }

    public static void setWebLangPref(Context context, String lang) {
        putString(context, "web_lang", lang);
    }

    public static String getIpAddress(Context context) {
        // Null until an address is stored.
        return getString(context, "ip_address", null);
    }

    public static void setIpAddress(Context context, String ipAddress) {
        putString(context, "ip_address", ipAddress);
    }
}
