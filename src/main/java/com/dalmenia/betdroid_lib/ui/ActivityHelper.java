/*
 * Static helpers used by activities. The show and dismiss helpers first unwrap the dialog's
 * context to its Activity and act only when that activity is neither finishing nor destroyed. The
 * others open location settings and check location services. They also set window options and
 * colors and read the package's version code and name.
 */
package com.dalmenia.betdroid_lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.location.LocationManagerCompat;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.ui.view.SlidingMenuView;

/**
 * Activity-side helpers: dialogs shown only while their activity can host them, system settings, app version.
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    /**
     * Does nothing for a null dialog, for one already showing, or when its activity cannot host
     * it, which avoids window errors from dead activities.
     */
    public static void showWithCheck(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && canHost(dialog)) {
            dialog.show();
        }
    }

    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && canHost(dialog)) {
            dialog.dismiss();
        }
    }

    /**
     * Dialog contexts are often wrappers, such as a themed wrapper, around the activity, so base
     * contexts are followed until an Activity is found or the chain ends.
     */
    private static boolean canHost(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog built on an application or service context has no activity and is never shown
        // or dismissed here.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * getButton returns null before the dialog is shown and for buttons that were never set, so
     * call this after show and expect it to color only the buttons that exist.
     */
    public static void setDiaButtoncolor(Context context, AlertDialog dialog, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    public static String getOSDetails() {
        // Produces text in the form "Android <release> (API <sdk level>)".
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Opens the system location settings; the home screen consumes the location when it resumes.
     */
    public static void gotoLocationSerViceSettings(Activity activity) {
        // The flag is set before the settings screen opens so the home screen can tell, on resume,
        // that the user is returning from settings.
        HomeActivityWrapper.isFromSettingsScreen = true;
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static boolean isLocationServiceEnabled(Context context) {
        // Reports whether the device's location services are on, which is separate from the app's
        // location permission.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The menu content sits under the status bar and resizes with the keyboard (the lobby has input fields).
     */
    public static void initializeView(Activity activity, SlidingMenuView view) {
        view.setFitsSystemWindows(true);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    /**
     * The long version code is cast to int, and a package that cannot be found gives 0.
     */
    public static int versionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : (int) PackageInfoCompat.getLongVersionCode(info);
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        // An unknown package gives "" instead of null.
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package; both version getters log and return null if it cannot be
     * found.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            return null;
        }
    }
}
