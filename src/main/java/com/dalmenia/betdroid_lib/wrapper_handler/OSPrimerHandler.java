/*
 * Shows a notification-permission primer when the web asks and reports the user's choice back. If
 * notifications are already enabled, the web is answered at once with accepted true. Otherwise a
 * dialog shows the web's text, and its buttons call the activity's doPositiveClick or
 * doNegativeClick. This handler's doPositiveClick and doNegativeClick both end in sendResult,
 * which sends OS_PRIMER_RESULT through the web container callback.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The OS primer: on "OS_PRIMER" the app explains why it wants to send notifications before the
 * system asks. Allow leads to the system permission (or the app's notification settings), and
 * the answer goes back to the web as "OS_PRIMER_RESULT".
 */
public class OSPrimerHandler extends WebContainerInterface {

    private static final String TAG = "OSPrimerHandler";
    public static final String OS_PRIMER = "OS_PRIMER";
    public static final String OS_PRIMER_RESULT = "OS_PRIMER_RESULT";
    /**
     * Request code passed with the runtime permission request, so the activity's permission result
     * callback can tell it apart.
     */
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 55;
    private HomeActivityWrapper mActivity;

    public OSPrimerHandler(HomeActivityWrapper activity, WebContainer webContainer) {
        mActivity = activity;
        // HomeActivityWrapper does not register this handler, so it registers itself.
        webContainer.addObserver(this, true);
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, OS_PRIMER)) {
            return;
        }
        // No dialog is shown when notifications are already enabled, but the web still gets a
        // result.
        if (NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
            sendResult(true);
            return;
        }
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        // Missing parameters give an empty dialog message, and both buttons are still shown.
        String message = params == null ? "" : params.optString("message");
        // setCancelable(false) means back or an outside tap cannot dismiss the dialog; the user
        // must pick Allow or Later.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.doPositiveClick();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.doNegativeClick();
                    }
                }).create();
        ActivityHelper.showWithCheck(dialog);
    }

    public void doPositiveClick() {
        // API 33 (TIRAMISU) and above need the POST_NOTIFICATIONS runtime permission. Older
        // versions have no such permission, so the user is sent to the app's notification settings
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.POST_NOTIFICATIONS"},
                    NOTIFICATION_PERMISSION_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
            mActivity.startActivity(intent);
        }
        // Sent right after the request or settings screen is launched, so accepted reflects the
        // Allow tap, not whether notifications end up enabled.
        sendResult(true);
    }

    public void doNegativeClick() {
        sendResult(false);
    }

    private void sendResult(boolean accepted) {
        Map<String, Object> params = new HashMap<>();
        params.put("accepted", accepted);
        // Without a web container callback the result is dropped.
        if (getWebContainerCallback() != null) {
            getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson(OS_PRIMER_RESULT, params));
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
