/*
 * Turns a ShareMyBet web message into an Android text share chooser started from the stored
 * activity, and ignores every other message. The handler and its activity are static, so one
 * instance serves all callers. getInstance must have received a non-null activity before a
 * ShareMyBet message arrives, because the activity is used without a check.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.content.Intent;
import android.util.Log;

import com.dalmenia.betdroid_lib.BwinConstants;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

public class ShareIntentHandler extends WebContainerInterface {

    private static final String TAG = "ShareIntentHandler";
    /**
     * Static, so a new activity passed to getInstance replaces the one used by all later shares.
     */
    private static HomeActivityWrapper mHomeActivity;
    private static ShareIntentHandler instance;

    /**
     * The first call creates the instance. Each call with a non-null activity stores it, so a
     * recreated activity replaces the old one.
     */
    public static ShareIntentHandler getInstance(HomeActivityWrapper homeActivity) {
        if (instance == null) {
            mHomeActivity = homeActivity;
            instance = new ShareIntentHandler();
        }
        if (homeActivity != null) {
            mHomeActivity = homeActivity;
        }
        return instance;
    }


    @Override
    public boolean isValidCCB(String url) {
        return false;
    }


    @Override
    public void messageFromWeb(JSONObject json) {

        if (isInterceptorEvent(json, "ShareMyBet")) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareText = getValueByKey(json, "text") + "\n" + getValueByKey(json, "url");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // The result comes back to the activity's onActivityResult with SHARE_REQ_CODE.
            mHomeActivity.startActivityForResult(Intent.createChooser(sendIntent, "My Bets"), BwinConstants.SHARE_REQ_CODE);

        }
    }

    /**
     * Matches the event name without regard to case; a missing eventName is printed and gives
     * false.
     */
    private boolean isInterceptorEvent(JSONObject json, String event) {

        try {
            String eventName = json.getString("eventName");
            if (eventName.equalsIgnoreCase(event))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null, after logging the exception message, when parameters or the key is missing.
     */
    private String getValueByKey(JSONObject json, String key) {

        String value = null;

        try {
            JSONObject parameters = json.getJSONObject("parameters");

            value = parameters.getString(key);

        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
        }
        return value;
    }


}
