package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import geolocation.com.GeoLocationManager;

import org.json.JSONObject;

/**
 * Handles "LOGIN" for brands with geo-compliance (registered after InterceptorLoginHandler, so the POS session is
 * set): a new GeoLocationManager replaces (and stops) the previous one in BetdroidApplication, the IP change
 * receiver is registered (its first broadcast after login is skipped) and the cycle starts with the session's tokens.
 */
public class TriggertGeoLocationHandler extends WebContainerInterface {

    private static final String TAG = "TriggertGeoLocationHandler";
    private HomeActivityWrapper mActivity;

    public TriggertGeoLocationHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        if (!CCBConstants.isEvent(message, CCBConstants.LOGIN)) {
            return;
        }
        PosSession posSession = Session.instance().getPosSession();
        if (posSession == null) {
            Log.e(TAG, "login without POS session");
            return;
        }
        BetdroidApplication app = BetdroidApplication.instance();
        if (app.getGeoLocationManager() != null) {
            app.getGeoLocationManager().stopGeoLocation();
        }
        GeoLocationManager manager = new GeoLocationManager(mActivity);
        app.setGeoLocationManager(manager);
        if (!AppConfig.instance().getFeaturesConfig().isEnableBeacons()) {
            app.setFromLogin(true);
            app.ipChangeReciever(mActivity);
        }
        Log.i(TAG, "starting geolocation");
        manager.initializeGeoLocation(posSession);
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
