/*
 * Exchanges application settings with the web layer as JSON messages. GET_APPLICATION_SETTINGS
 * collects the current values of the features that config enables and sends them back as a
 * SET_APPLICATION_SETTINGS message through getWebContainerCallback().messageToWeb.
 * UPDATE_APPLICATION_SETTINGS writes each key present in its parameters into Prefs and updates the
 * Kibana analytics events. Turning touch ID on may also store encrypted credentials and show the
 * auto-clear dialog. The two event checks are independent if statements, not an else chain.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.os.Bundle;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.crypt.CryptUtil;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.login.fingerprint.Fingerprint;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.fragment.TouchIdAutoClearDialogFragment;
import com.dalmenia.kibana.model.KibanaAutoLoginEvent;
import com.dalmenia.kibana.model.KibanaBioMetricEvent;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettingsHandler extends WebContainerInterface {
    private HomeActivity homeActivity;
    /**
     * Incoming event names are matched case-insensitively; SET_APPLICATION_SETTINGS is only used
     * as the reply's event name.
     */
    public final static String GET_APPLICATION_SETTINGS = "GET_APPLICATION_SETTINGS";
    public final static String UPDATE_APPLICATION_SETTINGS = "UPDATE_APPLICATION_SETTINGS";
    public final static String SET_APPLICATION_SETTINGS = "SET_APPLICATION_SETTINGS";
    /**
     * These keys are shared by the reply to GET and the parameters read on UPDATE.
     */
    public static final String SLIDER_GAMES_ENABLED = "sliderGamesEnabled";
    public static final String KEEP_ME_SIGNED_IN_ENABLED = "keepMeSignedInEnabled";
    public static final String DEVICE_TOUCH_SUPPORTED = "deviceTouchSupported";
    public static final String IS_TOUCH_IDLOGIN_ENABLED = "isTouchIDLoginEnabled";


   public ApplicationSettingsHandler(HomeActivity homeActivity){
        this.homeActivity =homeActivity;
    }

    @Override
    public void messageFromWeb(JSONObject data) {
        try {
            String eventName = data.getString("eventName");

            if (eventName.equalsIgnoreCase(GET_APPLICATION_SETTINGS)) {
                Map<String, Object> parameters = new HashMap<>();
                // A key is left out, not sent as false, when its feature is unavailable, so the
                // web side sees only the settings it may show.
                if (BetdroidApplication.instance().hasPossibilityToPlaySliderGame())
                    parameters.put(SLIDER_GAMES_ENABLED, Prefs.isSliderGameEnabled(homeActivity));
                if (AppConfig.instance().getFeaturesConfig().isEnableAutoLogin())
                    parameters.put(KEEP_ME_SIGNED_IN_ENABLED, Prefs.isAutoLogin(homeActivity));
                if (AppConfig.instance().getFeaturesConfig().isEnableTouchID()) {
                    // Device support comes from the Fingerprint hardware state, while the login
                    // setting comes from the stored preference.
                    parameters.put(DEVICE_TOUCH_SUPPORTED, Fingerprint.instance().isEnabled());
                    parameters.put(IS_TOUCH_IDLOGIN_ENABLED, Prefs.isFingerprintLogin(homeActivity));
                }

                JSONObject responseJson = new JSONObject();
                responseJson.put("eventName", SET_APPLICATION_SETTINGS);
                // With only auto-login enabled and set, the reply is
                // {"eventName":"SET_APPLICATION_SETTINGS","parameters":{"keepMeSignedInEnabled":true}}.
                // With no feature enabled, parameters is {}.
                responseJson.put("parameters", new JSONObject(parameters));

                getWebContainerCallback().messageToWeb(responseJson.toString());
            }
            if (eventName.equalsIgnoreCase(UPDATE_APPLICATION_SETTINGS)) {
                // A missing parameters entry throws JSONException, and a non-object value throws
                // ClassCastException. Both are caught by the outer handlers, so no setting is
                // changed.
                JSONObject parameters = (JSONObject) data.get("parameters");
                // Resetting this before the dialog check below makes the !isFromLogin() condition
                // hold for changes made from settings.
                homeActivity.setFromLogin(false);
                if (parameters.has(SLIDER_GAMES_ENABLED)) {
                    Prefs.setSliderGameEnabled(homeActivity, parameters.getBoolean(SLIDER_GAMES_ENABLED));
                }
                if (parameters.has(KEEP_ME_SIGNED_IN_ENABLED)) {
                    Prefs.setAutoLogin(homeActivity, parameters.getBoolean(KEEP_ME_SIGNED_IN_ENABLED));
                    try {
                        KibanaAutoLoginEvent.getInstance().setEnable(String.valueOf(parameters.getBoolean(KEEP_ME_SIGNED_IN_ENABLED)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (parameters.has(IS_TOUCH_IDLOGIN_ENABLED)) {
                    try {
                        Prefs.setFingerprintLogin(homeActivity, parameters.getBoolean(IS_TOUCH_IDLOGIN_ENABLED));
                        // The stored value is re-read after the write. Credentials are encrypted
                        // only when touch ID is on and none are stored yet.
                        if (Prefs.isFingerprintLogin(homeActivity)) {
                            if (Prefs.getEncryptedUserCredentials(homeActivity) == null) {
                                saveCredentailsEnablingtouchId();
                            }
                        }
                        // The analytics get the requested value and the device's biometric support.
                        KibanaBioMetricEvent instance = KibanaBioMetricEvent.getInstance();
                        instance.setEnable(String.valueOf(parameters.getBoolean(IS_TOUCH_IDLOGIN_ENABLED)));
                        instance.setIsBioMetricSupported(String.valueOf(Fingerprint.instance().isEnabled()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (parameters.getBoolean(IS_TOUCH_IDLOGIN_ENABLED)) {
                            // The dialog needs a recorded last login (not "0"), a positive
                            // auto-clear timeout, and no dialog already held by the activity. The
                            // last check keeps a second one from being stacked.
                            if (!Prefs.getLastLoginDateTime(homeActivity).equalsIgnoreCase("0") && !homeActivity.isFromLogin() && AppConfig.instance().getFeaturesConfig().getAutoClearCredentialsTimeout() > 0 && homeActivity.getTouchIdAutoClearDialogFragment() == null) {
                                // The fragment is stored on the activity before show, so the null
                                // check above sees it on the next update.
                                homeActivity.setTouchIdAutoClearDialogFragment(new TouchIdAutoClearDialogFragment());
                                Bundle b = new Bundle();
                                b.putString("from", "settings");
                                homeActivity.getTouchIdAutoClearDialogFragment().setArguments(b);
                                homeActivity.getTouchIdAutoClearDialogFragment().show(homeActivity.getSupportFragmentManager(), "fragmentnote");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Encrypts the in-memory credential pair and stores it in Prefs. If key generation leaves no
     * key, or the pair's second element is null, nothing is stored. The preference then stays
     * null, so the next enabling of touch ID tries again.
     */
    private void saveCredentailsEnablingtouchId() {
        CryptUtil.generateKeyIfNeed();
        if (CryptUtil.hasKey()) {
            if (AutoLoginHelper.getInstance().getInMemoryCredentials().second != null) {
                // packStrings joins both elements into one string, so a single encrypted value
                // holds the pair.
                String data = CryptUtil.encrypt(CryptUtil.packStrings(AutoLoginHelper.getInstance().getInMemoryCredentials().first, AutoLoginHelper.getInstance().getInMemoryCredentials().second));
                Prefs.setEncryptedUserCredentials(homeActivity, data);
            }
        }
    }

    @Override
    public boolean isValidCCB(String url){
        return false;
    }
}
