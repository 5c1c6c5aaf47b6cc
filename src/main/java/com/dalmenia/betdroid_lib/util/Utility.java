package com.dalmenia.betdroid_lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.ui.fragment.FastLoginDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Utility {
    private static final String TAG = "Utility";
    /** Location permission results are handled under this code (HomeActivityWrapper.onRequestPermissionsResult). */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 77;

    /**
     * The lobby URL as the app loads it: the page is told it runs in the native app and in which language.
     */
    public static String constructURL(String url) {
        return url + (url.contains("?") ? "&" : "?") + "_nativeApp=android&lang=" + Uri.encode(LocaleHelper.getCurrentLanguage());
    }

    /** As constructURL, plus the state the user is switching to (state-switch pages). */
    public static String constructURLStateSwitch(String url) {
        String state = Prefs.getLastStateCode(BetdroidApplication.instance());
        return constructURL(url) + (TextUtils.isEmpty(state) ? "" : "&state=" + Uri.encode(state));
    }

    /** Tracking parameters appended to a constructed URL; the campaign payload only when asked for. */
    public static String constructTrackingURL(boolean withCampaign) {
        String payload = Prefs.getCampaignPayload();
        return "&utm_source=app" + (withCampaign && !TextUtils.isEmpty(payload) ? "&campaign=" + Uri.encode(payload) : "");
    }

    /**
     * The link with the last state code inserted as a sub-domain when its host is one of the portal's generic
     * hosts ("sports.example.com" -> "sports.nj.example.com"); other links unchanged; null when it cannot be read.
     */
    public static String getStateWiseDeepLinkUrl(String url) {
        try {
            String host = AppHelper.getDomainName(url);
            String state = Prefs.getLastStateCode(BetdroidApplication.instance());
            ArrayList<String> generic = AppConfig.instance().getPortalConfig().getGenericUrlHosts();
            if (host == null || TextUtils.isEmpty(state) || generic == null || !AppHelper.containsCaseInsensitive(host, generic)) {
                return url;
            }
            String[] parts = host.split("\\.", 2);
            return AppHelper.replaceHostInUrl(url, parts[0] + "." + state + "." + parts[1]);
        } catch (Exception e) {
            Log.e(TAG, "getStateWiseDeepLinkUrl " + url, e);
            return null;
        }
    }

    public static boolean checkLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkAndRequestLocationPermission(Activity activity) {
        if (!checkLocationPermission(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * True when the camera may be used; otherwise asks for it under HomeActivityWrapper.CAMERA_FOLDER_REQUEST_CODE
     * and returns false. (The photo goes to the app's own pictures folder, which needs no storage permission.)
     */
    public static boolean checkAndRequestCameraPermissions(Activity activity) {
        return checkAndRequestCameraPermissions(activity, HomeActivityWrapper.CAMERA_FOLDER_REQUEST_CODE);
    }

    /** As above, asking under the given request code. */
    public static boolean checkAndRequestCameraPermissions(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        return false;
    }

    /** Offers fast (biometric) login when it is enabled in config, not yet on and not declined with "No thanks". */
    public static void displayFastLoginDlg(HomeActivity activity) {
        FeaturesConfig features = AppConfig.instance().getFeaturesConfig();
        if (features == null || !features.isEnableTouchID() || Prefs.isFingerprintLogin(activity)
                || Prefs.isDontShowAgainEnabled(activity)
                || activity.getFastLoginDialogFragment() != null) {
            return;
        }
        activity.getHomeFManager().showDialogFragment(new FastLoginDialogFragment());
    }

    /**
     * True when the last login (Prefs, in ms) is older than the configured auto-clear timeout in hours
     * (24 gives the 24-hour rule). No login time or no timeout: false.
     */
    public static boolean isAutoLoginSessionTimeOut(Context context) {
        int hours = AppConfig.instance().getFeaturesConfig().getAutoClearCredentialsTimeout();
        String lastLogin = Prefs.getLastLoginDateTime(context);
        if (hours <= 0 || TextUtils.isEmpty(lastLogin) || "0".equals(lastLogin)) {
            return false;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(lastLogin) >= TimeUnit.HOURS.toMillis(hours);
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad last login time " + lastLogin);
            return false;
        }
    }

    public static void showSslErrorDialog(WebView view, SslError error) {
        UiHelper.showDialog(view.getContext(), "Security warning",
                "The connection to " + Uri.parse(error.getUrl()).getHost() + " is not secure (certificate error "
                        + error.getPrimaryError() + "). The page was not loaded.");
    }
}
