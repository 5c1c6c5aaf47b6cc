/*
 * Reacts to a successful BETPLACED web message by telling AppsFlyer and advancing a rate-app
 * prompt schedule kept as JSON in Prefs. The schedule is the FeedbackConfig step list, indexed by
 * how many times the prompt has been shown. Each step needs a number of whole days since the last
 * prompt and a number of bets. On a sensitive page a due prompt is marked pending instead of
 * shown. A later non-bet message shows it once the page is no longer sensitive and the user is
 * logged in.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.FeedbackData;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.RateAppFeedbackConfig;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeedbackConfig;
import com.dalmenia.betdroid_lib.tracking.WrapperAppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.google.gson.Gson;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class BetPlacementHandler extends WebContainerInterface{
    private HomeActivity mHomeActivity;
    public BetPlacementHandler( HomeActivity homeActivity){
        mHomeActivity=homeActivity;
    }

    @Override
    public void messageFromWeb(JSONObject data) {
        try {
            // A message without eventName makes isBetPlaced throw, and the catch at the end
            // discards it with no effect.
            if (isBetPlaced(data)) {
                // Notify appsflyer
                WrapperAppsFlyerTracker.handleSuccessfulBetPlacement(mHomeActivity);

                FeedbackConfig feedbackConfig = AppConfig.instance().getFeedbackConfig();
                if (feedbackConfig.isEnable()) {
                    if (!Prefs.isRatingGiven(mHomeActivity)) {
                        // Counting stops for good once the user has cancelled the prompt the
                        // configured maximum number of times.
                        if (Prefs.getCancelCount(mHomeActivity) < feedbackConfig.getMaxCancelCount()) {
                            String feedbackStr = Prefs.getRatingFeedback(mHomeActivity);
                            Gson gson = new Gson();
                            FeedbackData feedback = gson.fromJson(feedbackStr, FeedbackData.class);
                            Calendar cal = Calendar.getInstance();
                            // With no stored record, a new one starts with lastShowDate set to
                            // now, so the first step's days count from the first successful bet.
                            if (feedback == null) {
                                feedback = new FeedbackData();
                                feedback.setLastShowDate(cal.getTimeInMillis());
                            }
                            int shownTimes = feedback.getShownTimes();
                            ArrayList<RateAppFeedbackConfig> rateAppFeedbackConfigList = feedbackConfig.getCfg();
                            // Once shownTimes reaches the number of steps, the schedule is
                            // finished and bets are neither counted nor saved.
                            if (shownTimes < rateAppFeedbackConfigList.size()) {
                                feedback.setPlacedBets(feedback.getPlacedBets() + 1);
                                RateAppFeedbackConfig stepConfig = rateAppFeedbackConfigList.get(shownTimes);
                                long diff = cal.getTimeInMillis() - feedback.getLastShowDate();
                                // Integer division truncates to whole days; a gap of 47 hours
                                // gives 1.
                                long diffDays = diff / (24 * 60 * 60 * 1000);
                                // The bet count must reach the step's value; bets placed before the
                                // days have elapsed count too. The counter resets to 0 only when the
                                // prompt fires.
                                if (diffDays >= stepConfig.getDays() && feedback.getPlacedBets() >= stepConfig.getBets()) {
                                    // Example: a step needs 3 days and 5 bets, and the last show
                                    // was 4 days ago. The fifth bet fires the prompt, resets the
                                    // count, and moves shownTimes from 0 to 1, so later bets are
                                    // checked against step 1.
                                    feedback.setPlacedBets(0);
                                    feedback.setLastShowDate(cal.getTimeInMillis());
                                    feedback.setShownTimes(shownTimes + 1);
                                    if (!SensitivePageHandler.isSensitivePage(mHomeActivity)) {
                                        Prefs.setRateAppPending(mHomeActivity, false);
                                        HomeActivityWrapper.showRateApp(mHomeActivity);
                                    } else {
                                        // The prompt is deferred while a sensitive page is open;
                                        // the else-if branch below shows it later.
                                        Prefs.setRateAppPending(mHomeActivity, true);
                                    }
                                }
                                // The record is saved whether or not the prompt fired, so the bet
                                // count carries over between bets.
                                Prefs.setRatingFeedback(mHomeActivity, new Gson().toJson(feedback));
                            }
                        }
                    }
                }
            } else if (!SensitivePageHandler.isSensitivePage(mHomeActivity) && InterceptorLoginHandler.isLoggedIn && Prefs.isRateAppPending(mHomeActivity)) {
                // The pending flag is cleared before showing, so the deferred prompt appears only
                // once.
                Prefs.setRateAppPending(mHomeActivity, false);
                HomeActivityWrapper.showRateApp(mHomeActivity);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns isSuccessful only for BETPLACED events. A missing parameters object or flag throws
     * JSONException, which the caller catches.
     */
    private boolean isBetPlaced(JSONObject messageData) throws Exception {
        String eventName = messageData.getString("eventName");
        if (eventName.equalsIgnoreCase("BETPLACED"))
        {
            JSONObject parameters = messageData.getJSONObject("parameters");
            return parameters.getBoolean("isSuccessful");
        }
        return false;
    }
    @Override
    public boolean isValidCCB(String url){
        return false;
    }
}
