/*
 * Maps web messages onto the tracker: LOGIN and LOGOUT switch its logged-in state, and
 * TRACKING_EVENT forwards a named event. Other events are ignored.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.tracking.Tracker;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

/**
 * Forwards the web's "TRACKING_EVENT" messages (parameters: name plus any data) to the tracker,
 * and the login state changes (LOGIN / LOGOUT).
 */
public class TrackingEventHandler extends WebContainerInterface {

    private static final String TAG = "TrackingEventHandler";
    public static final String TRACKING_EVENT = "TRACKING_EVENT";
    private HomeActivityWrapper mActivity;

    public TrackingEventHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (CCBConstants.isEvent(json, CCBConstants.LOGIN)) {
            Tracker.handleLoggedInStateChange(true);
        } else if (CCBConstants.isEvent(json, CCBConstants.LOGOUT)) {
            Tracker.handleLoggedInStateChange(false);
        } else if (CCBConstants.isEvent(json, TRACKING_EVENT)) {
            JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
            // Events without a name are dropped. The name also travels inside the data, because
            // the whole parameters object is serialised as the second argument.
            if (params != null && params.has("name")) {
                TrackerHandler.getInstance().track(params.optString("name"), params.toString());
            }
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        // Returns false for every URL; only JSON messages are handled.
        return false;
    }
}
