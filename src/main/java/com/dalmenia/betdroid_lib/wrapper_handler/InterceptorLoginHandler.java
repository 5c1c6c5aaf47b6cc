/*
 * Turns the web's LOGIN message into native login state and passes it on. The static isLoggedIn
 * flag is shared app-wide and cleared again by StateSwitchUtil. Session gets the tokens and the
 * authorisation, and Prefs gets the login time. The listeners registered through
 * addLoginSuccessListener then receive the raw message, in registration order.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.BwinConstants;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles "LOGIN" from the web layer: it marks the user logged in, opens the session with the
 * tokens the message carries, records the login time, keeps the credentials (username, password)
 * in memory for fast login and notifies the listeners.
 */
public class InterceptorLoginHandler extends WebContainerInterface {

    private static final String TAG = "InterceptorLoginHandler";
    /**
     * Static, so every instance and other classes read and reset the same flag.
     */
    public static boolean isLoggedIn = false;
    private HomeActivityWrapper mActivity;
    private List<LoginSuccessListener> loginSuccessListeners = new ArrayList<>();

    public interface LoginSuccessListener {
        void onLoginSuccess(JSONObject message);
    }

    public InterceptorLoginHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    public void addLoginSuccessListener(LoginSuccessListener listener) {
        // Null listeners are skipped, but a listener added twice is called twice.
        if (listener != null) {
            loginSuccessListeners.add(listener);
        }
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        if (!CCBConstants.isEvent(message, CCBConstants.LOGIN)) {
            return;
        }
        isLoggedIn = true;
        JSONObject params = message.optJSONObject(CCBConstants.PARAMETERS);
        if (params == null) {
            // Missing parameters become an empty object, so login still completes and both tokens
            // read as null.
            params = new JSONObject();
        }
        Session.instance().setPosSession(new PosSession(params.optString(BwinConstants.SESSION_TOKEN, null),
                params.optString(BwinConstants.USER_TOKEN, null)));
        Session.instance().setAuthorized(true);
        // Stored as epoch milliseconds in decimal string form.
        Prefs.setLastLoginDateTime(mActivity, String.valueOf(System.currentTimeMillis()));
        // Credentials are kept only when both keys are present; otherwise the earlier in-memory
        // ones stay untouched.
        if (params.has(BwinConstants.USER_NAME) && params.has("password")) {
            AutoLoginHelper.getInstance().setInMemoryCredentials(params.optString(BwinConstants.USER_NAME),
                    params.optString("password"));
        }
        Log.i(TAG, "login, notifying " + loginSuccessListeners.size() + " listeners");
        for (LoginSuccessListener listener : loginSuccessListeners) {
            // Each listener gets the whole original message, not just its parameters.
            listener.onLoginSuccess(message);
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
