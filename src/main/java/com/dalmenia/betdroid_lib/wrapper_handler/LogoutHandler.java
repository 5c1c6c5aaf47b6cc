/*
 * Handles LOGOUT events coming from the web container. A logout flagged systemLogout only records
 * that fact and returns. Any other logout tears down the client state: the login flag, the
 * touch-ID dialog, the stored credentials when an auto-clear timeout is configured, the auto-login
 * preference, the slider game, the geolocation listeners and the session. After that, each
 * registered listener is notified in the order it was added. isSystemTimeOut lets callers tell
 * which kind of logout came last.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.slidergamelib.SliderGameDisplayable;
import com.dalmenia.slidergamelib.SliderGameManager;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHandler extends WebContainerInterface {
    private HomeActivity mHomeActivity;
    /**
     * True when the last logout was a system logout.
     */
    private boolean isSystemTimeOut = false;

    /**
     * Null listeners are ignored and duplicates are kept, so a listener added twice is notified
     * twice.
     */
    private List<LogoutSuccessListener> logoutSuccessListeners = new ArrayList<>();

    public interface LogoutSuccessListener {
        public void onLogoutSuccess(JSONObject message);
    }

    public LogoutHandler(HomeActivity activity) {
        mHomeActivity = activity;
    }

    public boolean isSystemTimeOut() {
        return isSystemTimeOut;
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        if (!isLogoutEvent(message)) {
            return;
        }

        //session logout, keep the keep me logged in value
        if (isSessionLogout(message)) {
            // Returns before any teardown, so the session, the preferences and the listeners stay
            // untouched.
            isSystemTimeOut = true;
            return;
        }

        isSystemTimeOut = false;
        InterceptorLoginHandler.isLoggedIn = false;

        if (mHomeActivity.getTouchIdAutoClearDialogFragment() != null) {
            mHomeActivity.getTouchIdAutoClearDialogFragment().dismiss();
        }

        // Credentials are cleared only when the auto-clear timeout is positive and the activity is
        // not already session-logged-out. Otherwise the fingerprint flag and the last login time
        // stay as they are.
        if (AppConfig.instance().getFeaturesConfig().getAutoClearCredentialsTimeout() > 0) {
            if (!mHomeActivity.isSessionLoggedOut()) {
                try {
                    // A system logout has returned above, so clearing is skipped only when
                    // systemLogout is true or single-account mode is on.
                    if ((message.has("parameters")
                            && (message.getJSONObject("parameters").optBoolean("systemLogout")))
                            || (Prefs.isEnableSingleAccount(mHomeActivity))) {
                    } else {
                        Prefs.setFingerprintLogin(mHomeActivity, false);
                        Prefs.clearlastLoginTime(mHomeActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When the new keep-me-logged-in feature is on, every full logout turns auto-login off.
        if (AppConfig.instance().getFeaturesConfig().isEnableNewKeepMeLoggedIn()) {
            if (!isSessionLogout(message)) {
                Prefs.setAutoLogin(mHomeActivity, false);
            }
        }
        if (BetdroidApplication.instance().hasPossibilityToPlaySliderGame()) {
            SliderGameManager.logout();
        }

        // The IP-change receiver is unregistered only when GeoComply is required and beacons are
        // disabled. Geolocation is stopped whenever a manager exists.
        if (BetdroidApplication.instance().getBrandConfig().isGeoComplyRequired()) {
            //unregister Ip changereceiver
            if (!AppConfig.instance().getFeaturesConfig().isEnableBeacons()) {
                if (BetdroidApplication.instance().ipChangeReciever(mHomeActivity) != null)
                    BetdroidApplication.instance().unregisterReceiver(BetdroidApplication.instance().ipChangeReciever(mHomeActivity));
            }
            if (BetdroidApplication.instance().getGeoLocationManager() != null) {
                BetdroidApplication.instance().getGeoLocationManager().stopGeoLocation();
            }
        }

        // The session is marked unauthorized and expired before listeners run, so they see the
        // logged-out state.
        Session.instance().setAuthorized(false);
        Session.instance().expire();
        mHomeActivity.updateSliderVisibility(new SliderGameDisplayable() {
            @Override
            public boolean isShowSliderGame() {
                return false;
            }
        });

        // Listeners run last, on the same thread as messageFromWeb.
        onLogoutSuccess(message);
    }


    public void addLogoutSuccessListener(LogoutSuccessListener listener) {
        if (listener != null) {
            logoutSuccessListeners.add(listener);
        }
    }
    /**
     * Because this is public, it can notify the listeners without running any of the teardown.
     */
    public void onLogoutSuccess(JSONObject message) {
        for (LogoutSuccessListener listener : logoutSuccessListeners) {
            listener.onLogoutSuccess(message);
        }
    }

    private boolean isLogoutEvent(JSONObject message) {
        try {
            String eventName = message.getString("eventName");
            return eventName.equalsIgnoreCase("LOGOUT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSessionLogout(JSONObject message) {
        try {
            // getBoolean throws when parameters or systemLogout is missing, or when the value is
            // not a boolean. Each of those cases counts as a full logout. By contrast, optBoolean
            // returns false for a missing key without throwing.
            return message.getJSONObject("parameters").getBoolean("systemLogout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
