package com.dalmenia.betdroid_lib.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.betdroid_lib.util.Utility;

/**
 * Follows the location providers: once location services are on again the two "services off" dialogs close; when
 * they go off while the permission is granted, the dialog asking to enable them shows.
 */
public class GpsLocationReceiver extends BroadcastReceiver {
    private static final String TAG = "GpsLocationReceiver";
    private final Activity activity;
    private final AlertDialog serviceInfoDialog;
    private final AlertDialog serviceDialog;

    public GpsLocationReceiver(Activity activity, AlertDialog serviceInfoDialog, AlertDialog serviceDialog) {
        this.activity = activity;
        this.serviceInfoDialog = serviceInfoDialog;
        this.serviceDialog = serviceDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = ActivityHelper.isLocationServiceEnabled(activity);
        Log.i(TAG, "providers changed, location services " + (enabled ? "on" : "off"));
        if (enabled) {
            ActivityHelper.dismissWithCheck(serviceDialog);
            ActivityHelper.dismissWithCheck(serviceInfoDialog);
        } else if (Utility.checkLocationPermission(activity)) {
            ActivityHelper.showWithCheck(serviceDialog);
        }
    }
}
