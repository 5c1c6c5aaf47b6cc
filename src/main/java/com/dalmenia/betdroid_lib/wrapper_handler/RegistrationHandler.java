/*
 * Reacts to two web messages, matching the event name without regard to case and ignoring every
 * other message. When the registration screen becomes active, it applies the configured custom
 * user agent to the activity's web view. After a completed registration, it clears the pending
 * registration tracking payload, records the registration and fast-login preferences, and shows
 * the fast-login dialog. The two checks are independent, but one message has a single event name,
 * so at most one branch does work.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.CustomUserAgentConfig;
import com.dalmenia.betdroid_lib.tracking.AppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.util.Utility;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

public class RegistrationHandler extends WebContainerInterface {

    private HomeActivity mHomeActivity;

    public RegistrationHandler(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if(isRegistrationScreenActive(json)){
            try {
                // If the activity is not a HomeActivityWrapper, the cast throws and the catch
                // skips the user agent step. A null activity casts to null and fails the null
                // check instead. A null features config throws on the next line and is caught the
                // same way.
                HomeActivityWrapper homeActivity= (HomeActivityWrapper) mHomeActivity;
                if(homeActivity!=null){
                    CustomUserAgentConfig customUserAgentConfig= AppConfig.instance().getFeaturesConfig().getCustomUserAgentConfig();
                    if(customUserAgentConfig!=null && customUserAgentConfig.isEnableUserAgent())
                    {
                        homeActivity.webContainer.getWebView().getSettings().setUserAgentString(customUserAgentConfig.getUserAgentValue());
                        Log.d("UA## set1###",homeActivity.webContainer.getWebView().getSettings().getUserAgentString());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (!isRegistrationDone(json))
            return;

        //all these action required when new player has been registered.
        AppsFlyerTracker.clearRegistrationPayload();

        //mark that the player registered
        Prefs.setRegistration("isRegistration");

        //Set this flag to show fastlogin dialog
        Prefs.setFingerprintLogin(mHomeActivity, false);

        // The fast-login flag is false while the dialog is shown. It is set back to true only when
        // the features config exists and enables touch ID, so the stored value ends as true only
        // in that case.
        Utility.displayFastLoginDlg(mHomeActivity);
        if(AppConfig.instance().getFeaturesConfig() != null && AppConfig.instance().getFeaturesConfig().isEnableTouchID()){
            Prefs.setFingerprintLogin(mHomeActivity, true);
        }
    }

    /**
     * Returns false when eventName is missing or json is null, because the exception is caught and
     * printed.
     */
    private boolean isRegistrationDone(JSONObject json) {
        try {
            String eventName = json.getString("eventName");
            if (eventName.equalsIgnoreCase("POST_REGISTRATION"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isRegistrationScreenActive(JSONObject json) {
        try {
            String eventName = json.getString("eventName");
            if (eventName.equalsIgnoreCase("Registration_Screen_Active"))
                return true;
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
