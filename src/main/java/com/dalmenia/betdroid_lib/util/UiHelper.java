/*
 * Builds themed, non-cancelable alert dialogs in several button layouts and shows them through
 * ActivityHelper. Button colours are applied only when the dialog is actually showing. The
 * remaining helpers read the general or tracker config. They match a link's host against the
 * allowed deep-link hosts, store theme colours in Prefs before applying them to the system bars,
 * and pass the Kibana URL and enabled flag to the logger. Two placeholder constants are replaced
 * with the brand name in texts.
 */
package com.dalmenia.betdroid_lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.kibana.KinesisLogger;

import java.util.Map;
import java.util.Set;

public class UiHelper {
    private static final String TAG = "UiHelper";
    /** Placeholder for the app name in resource texts. */
    public static final String APP_NAME = "%s";
    /** Placeholder for the app name in site-core texts. */
    public static final String APPLICATION_NAME = "{APP_NAME}";

    /**
     * A null listener means the OK button only dismisses the dialog.
     */
    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }

    /**
     * The OK label is localized through LocaleHelper. Because the dialog is not cancelable, this
     * button is its only way out.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        show(builder(context, title, message)
                .setPositiveButton(LocaleHelper.getString(context, R.string.alert_dialog_button_ok), okListener));
    }

    /** The first button is the positive one. */
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener1,
                                  DialogInterface.OnClickListener listener2, String label1, String label2) {
        // The labels are used as given, without localization.
        show(builder(activity, title, message).setPositiveButton(label1, listener1).setNegativeButton(label2, listener2));
    }

    /** The second button is the positive one; the first (e.g. "Later") shows only when showButton1. */
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener1,
                                  DialogInterface.OnClickListener listener2, String label1, String label2, boolean showButton1) {
        // The positive slot takes the second label and listener, the reverse of the overload
        // above. Callers must pass the always-shown button second.
        AlertDialog.Builder builder = builder(activity, title, message).setPositiveButton(label2, listener2);
        if (showButton1) {
            builder.setNegativeButton(label1, listener1);
        }
        show(builder);
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        // setCancelable(false) applies to every dialog built here, so back-press and outside taps
        // never close it.
        return new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(title).setMessage(message).setCancelable(false);
    }

    private static void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // showWithCheck may decline to show the dialog, and that condition lives in
        // ActivityHelper.
        ActivityHelper.showWithCheck(dialog);
        // An AlertDialog creates its buttons only when shown, so the colour is set after that and
        // only when showing succeeded.
        if (dialog.isShowing()) {
            ActivityHelper.setDiaButtoncolor(dialog.getContext(), dialog, R.color.nj_dilaog_positive_color);
        }
    }

    /**
     * True when the link's host (or a parent domain of it) is one of the deep-link hosts in the general config.
     * The link may still be URL-encoded.
     */
    public static boolean checkDeepLinkUrlHost(Context context, String url) {
        Set<String> hosts = AppConfig.instance().getGeneralConfig().getDeepLinkUrlHosts();
        // The link is decoded first, so an encoded link such as https%3A%2F%2Fm.example.com still
        // yields the host m.example.com. A null URL, or a URL without a host, returns false below.
        String host = url == null ? null : Uri.parse(Uri.decode(url)).getHost();
        if (hosts == null || host == null) {
            return false;
        }
        for (String allowed : hosts) {
            // A host matches exactly or on a dot boundary, ignoring case. With the allowed host
            // example.com, M.Example.com matches but badexample.com does not.
            if (host.equalsIgnoreCase(allowed) || host.toLowerCase().endsWith("." + allowed.toLowerCase())) {
                return true;
            }
        }
        Log.i(TAG, "deep link host not allowed: " + host);
        return false;
    }

    public static String replaceAppName(Context context, String text) {
        // Replaces every "%s" with the brand name. Null text passes through as null.
        return text == null ? null : text.replace(APP_NAME, context.getString(R.string.unity_brand_name));
    }

    public static String replaceApplicationName(Context context, String text) {
        // Replaces every "{APP_NAME}" with the brand name. Null text passes through as null.
        return text == null ? null : text.replace(APPLICATION_NAME, context.getString(R.string.unity_brand_name));
    }

    /**
     * Status and navigation bar colours from the general config's theme colours (kept in Prefs for later use).
     */
    public static void setStatusBarColor(Activity activity) {
        Map<String, String> colors = AppConfig.instance().getGeneralConfig().getThemeColors();
        // Only colours present in the config overwrite Prefs, so previously stored colours stay in
        // use when a key is missing.
        if (colors != null && colors.get("statusTopColor") != null) {
            Prefs.setStatusTopColor(activity, colors.get("statusTopColor"));
        }
        if (colors != null && colors.get("statusBottomColor") != null) {
            Prefs.setStatusBottomColor(activity, colors.get("statusBottomColor"));
        }
        try {
            // Both colours are parsed before the call, so if either string is malformed neither
            // bar is changed. The IllegalArgumentException is logged.
            ActivityHelper.setStatusBarColor(activity, Color.parseColor(Prefs.getStatusTopColor(activity)),
                    Color.parseColor(Prefs.getStatusBottomColor(activity)));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad theme colour", e);
        }
    }

    /** Where the Kibana logger sends its events (tracker config). */
    public static void setKensisiConfig(Activity activity) {
        // Without a tracker config, the logger keeps whatever URL it had.
        if (AppConfig.instance().getTrackerConfig() != null) {
            KinesisLogger.getInstance().setLoggerUrl(
                    AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().getUrl());
        }
    }

    /** Whether the Kibana logger sends events at all (tracker config). */
    public static void setKibanaEnableEventsConfig(Activity activity) {
        // Without a tracker config, the logger's enabled state is left unchanged.
        if (AppConfig.instance().getTrackerConfig() != null) {
            KinesisLogger.getInstance().setEnabled(
                    AppConfig.instance().getTrackerConfig().getAppLoggerConfig().getKibanaConfig().isEnabled());
        }
    }
}
