/*
 * Handles three web events in one try block, each recognised by its eventName without regard to
 * case. SENSITIVE_EVENT shows or hides the slider game from the page sensitivity and the device
 * orientation. UserBalance stores a new balance in the application's user data and announces it by
 * local broadcast. ScreenNameUpdated stores the screen name in the user data and in the slider
 * game manager. Any exception, such as a missing key or a malformed amount, stops handling of that
 * message and is printed.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.pos.Balance;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.util.Broadcast;
import com.dalmenia.slidergamelib.SliderGameDisplayable;
import com.dalmenia.slidergamelib.SliderGameManager;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

public class SliderGameHandler extends WebContainerInterface {

    private HomeActivity mHomeActivity;

    public SliderGameHandler(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        try {

            //SENSITIVE_EVENT
            if (json.getString("eventName").equalsIgnoreCase("SENSITIVE_EVENT")) {
                JSONObject arguments = json.getJSONObject("parameters");

                // getBoolean throws when the key is absent, so the visibility then stays as it
                // was.
                boolean isSensitiveForSliderGames = arguments.getBoolean("isSensitiveForSliderGames");

                // logic for slider sensitive based on page and orientation
                int orientationMode = BetdroidApplication.instance().getOrientationMode();
                // The slider game shows only when the page is not slider-sensitive and the
                // orientation is portrait.
                boolean showSensitiveGame = !isSensitiveForSliderGames && orientationMode == Configuration.ORIENTATION_PORTRAIT;

                // For example, a non-sensitive page in landscape gives false, so the slider game
                // is hidden.
                setSliderGameVisibility(showSensitiveGame);
            }

            if (json.getString("eventName").equalsIgnoreCase("UserBalance")) {
                JSONObject arguments = json.getJSONObject("parameters");
                // The amount arrives as a string, so "12.50" becomes 12.5. A non-numeric value
                // throws before the balance is stored or broadcast.
                Double amount = Double.valueOf(arguments.getString("amount"));
                String currency = arguments.getString("currencyCode");
                Intent balance_intent = new Intent(Broadcast.Event.MY_BALANCE_UPDATED.mAction);
                balance_intent.putExtra("get_balance", true);
                Balance userBalance = new Balance(amount, currency);
                // The balance is stored before the broadcast, so receivers that read the user data
                // see the new value.
                BetdroidApplication.instance().getUserData().setBalance(userBalance);
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(mHomeActivity).sendBroadcast(balance_intent);
            }

            if (json.getString("eventName").equalsIgnoreCase("ScreenNameUpdated")) {
                JSONObject arguments = json.getJSONObject("parameters");
                // A missing or empty screen name is ignored, and the previous name is kept in both
                // places.
                if (arguments.has("screenName") && !TextUtils.isEmpty(arguments.getString("screenName"))) {
                    String screenName = arguments.getString("screenName");
                    BetdroidApplication.instance().getUserData().setScreenName(screenName);
                    SliderGameManager.setScreenName(screenName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the fixed boolean in a SliderGameDisplayable that the activity queries.
     */
    private void setSliderGameVisibility(final boolean isVisible) {
        mHomeActivity.updateSliderVisibility(new SliderGameDisplayable() {
            @Override
            public boolean isShowSliderGame() {
                return isVisible;
            }
        });
    }

}
