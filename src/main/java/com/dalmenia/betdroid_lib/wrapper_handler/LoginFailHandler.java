/*
 * Watches web-container messages for a LOGIN_FAILED event, matched in any letter case. It clears
 * the stored auto-login credentials only when the parameters carry errorCode 600. Any other code,
 * or a missing errorCode, leaves the credentials in place. Parsing errors are printed and
 * swallowed.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.kibana.model.KibanaAutoLoginEvent;
import com.dalmenia.kibana.model.KibanaBioMetricEvent;
import com.dalmenia.kibana.model.KibanaEventTracker;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

public class LoginFailHandler extends WebContainerInterface {

    private static final String TAG = "LoginFailHandler";
    private static final String ERROR_CODE = "errorCode";
    private static final int ERROR_CODE_PASSWORD_CHANGE = 600;
    private static final String LOGIN_FAILED_EVENT = "LOGIN_FAILED";
    private HomeActivity mHomeActivity;


    public LoginFailHandler(HomeActivity activity) {
        mHomeActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        if (!isLoginFailedEvent(message)) {
            return;
        }
        try {
            JSONObject parameters = message.getJSONObject("parameters");
            if (parameters.has(ERROR_CODE)) {
                // The value goes through toString before parsing, so both a JSON number and a
                // numeric string work. For example, "600" and 600 both yield 600. A non-numeric
                // value throws NumberFormatException, which is caught below.
                int errorCode = Integer.valueOf(parameters.get(ERROR_CODE).toString());
                if (ERROR_CODE_PASSWORD_CHANGE == errorCode) {
                    AutoLoginHelper.getInstance().clearUserCredentials();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoginFailedEvent(JSONObject message) {
        try {
            String eventName = message.getString("eventName");
            return eventName.equalsIgnoreCase(LOGIN_FAILED_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports the failure to Kibana. Fingerprint login takes precedence, sending a biometric event
     * marked as not logged in. Otherwise, if auto-login is enabled, an auto-login event is sent.
     * With neither preference set, nothing is sent.
     */
    private void sendKibanaLoginFailureEvent() {
        if (Prefs.isFingerprintLogin(mHomeActivity)) {
            KibanaBioMetricEvent biometricEvent = KibanaBioMetricEvent.getInstance();
            biometricEvent.setAuthenticationStatus("true");
            biometricEvent.setEnable("true");
            biometricEvent.setIsLoggedIn("false");
            biometricEvent.setIsBioMetricSupported("true");
            KibanaEventTracker.getInstance().sendBioMetricEvent();
        } else if (Prefs.isAutoLogin(mHomeActivity)) {
            KibanaAutoLoginEvent autoLoginEvent = KibanaAutoLoginEvent.getInstance();
            autoLoginEvent.setIsLoggedIn("false");
            KibanaEventTracker.getInstance().sendAutoLoginEvent();
        }
    }

    @Override
    public boolean isValidCCB(String ccbDomain) {
        return false;
    }

}
