/*
 * Answers the web's fast-login events: an availability query gets an immediate status reply, and a
 * login request either goes to the login screen or shows a biometric prompt. One shared listener
 * turns the prompt's outcome into messages. Success decrypts the stored credentials and posts them
 * to the web, an error posts its code, and login-page requests go out as a local broadcast. The
 * prompt managers are created on first use and kept, so the listener is attached to each of them
 * once.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.BwinConstants;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.crypt.CryptUtil;
import com.dalmenia.betdroid_lib.login.fingerprint.BiometricManager;
import com.dalmenia.betdroid_lib.login.fingerprint.BiometricManagerAndroidX;
import com.dalmenia.betdroid_lib.login.fingerprint.Fingerprint;
import com.dalmenia.betdroid_lib.login.fingerprint.FingerprintIdentifierDialogFragment;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The web's fast-login requests. FAST_LOGIN_AVAILABLE is answered with FAST_LOGIN_STATUS {isAvailable}.
 * FAST_LOGIN shows the biometric prompt: the AndroidX one (with the site-core texts) when the biometric
 * alert feature is on, else the framework one. Success sends FAST_LOGIN_SUCCESS with the stored user
 * name and password, an error FAST_LOGIN_FAILED {errorCode}; the third failure, or a request that cannot
 * be served, sends the OPEN_LOGIN_SCREEN event through the activity's "touch_id_failed" receiver.
 */
public class FastLoginHandler extends WebContainerInterface {

    private static final String TAG = "FastLoginHandler";
    private static final String FAST_LOGIN_AVAILABLE = "FAST_LOGIN_AVAILABLE";
    private static final String FAST_LOGIN = "FAST_LOGIN";
    private static final String FAST_LOGIN_STATUS = "FAST_LOGIN_STATUS";
    private static final String FAST_LOGIN_SUCCESS = "FAST_LOGIN_SUCCESS";
    private static final String FAST_LOGIN_FAILED = "FAST_LOGIN_FAILED";
    private final HomeActivityWrapper mHomeActivity;
    private final FastLoginListener listener = new FastLoginListener();
    private BiometricManagerAndroidX biometricManagerAndroidX;
    private BiometricManager biometricManager;

    public FastLoginHandler(HomeActivityWrapper homeActivity) {
        mHomeActivity = homeActivity;
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        // Event names are matched ignoring case, and a message without eventName reads as empty
        // and is ignored.
        String eventName = message.optString("eventName");
        if (eventName.equalsIgnoreCase(FAST_LOGIN_AVAILABLE)) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("isAvailable", isFastLoginAvailable());
            sendToWeb(FAST_LOGIN_STATUS, parameters);
        } else if (eventName.equalsIgnoreCase(FAST_LOGIN)) {
            // Availability is checked again on each login request; when it fails, no prompt is
            // shown and the login screen is requested instead.
            if (!isFastLoginAvailable()) {
                openLoginPage("fastLoginUnavailable");
            } else if (AppConfig.instance().getFeaturesConfig().isEnableBiometricAlert()) {
                // The manager is built lazily and reused across requests, so setListener runs once
                // per manager.
                if (biometricManagerAndroidX == null) {
                    biometricManagerAndroidX = new BiometricManagerAndroidX();
                    biometricManagerAndroidX.setListener(listener);
                }
                biometricManagerAndroidX.showBiometricPrompt(mHomeActivity);
            } else {
                if (biometricManager == null) {
                    biometricManager = new BiometricManager();
                    biometricManager.setListener(listener);
                }
                biometricManager.showBiometricPrompt(mHomeActivity);
            }
        }
    }

    /**
     * Both prompts need API 28; touch ID must be usable, switched on and credentials stored.
     */
    private boolean isFastLoginAvailable() {
        // VERSION_CODES.P is API 28. All four checks must hold, so stored credentials with
        // fingerprint login switched off in Prefs still give false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Fingerprint.instance().isEnabled()
                && Prefs.isFingerprintLogin(mHomeActivity) && Prefs.getEncryptedUserCredentials(mHomeActivity) != null;
    }

    private void openLoginPage(String reason) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("errorReason", reason);
        // Goes through the listener, so this path and the prompt's own login-page requests end in
        // the same broadcast.
        listener.onOpenLoginPage(CCBConstants.getFormattedCCBJson("OPEN_LOGIN_SCREEN", parameters));
    }

    private void sendToWeb(String eventName, Map<String, Object> parameters) {
        // With no web container callback attached, the message is dropped silently.
        if (getWebContainerCallback() != null) {
            getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson(eventName, parameters));
        }
    }

    private class FastLoginListener implements FingerprintIdentifierDialogFragment.Listener {

        @Override
        public void onAuthenticationSuccess() {
            try {
                // Decrypts the stored blob and splits it into strings: index 0 is the user name
                // and index 1 the password.
                String[] credentials = CryptUtil.unpackStrings(
                        CryptUtil.decrypt(Prefs.getEncryptedUserCredentials(mHomeActivity)));
                Map<String, Object> parameters = new HashMap<>();
                parameters.put(BwinConstants.USER_NAME, credentials[0]);
                parameters.put("password", credentials[1]);
                sendToWeb(FAST_LOGIN_SUCCESS, parameters);
            } catch (Exception e) {
                Log.e(TAG, "stored credentials unreadable", e);
                openLoginPage("fastLoginUnavailable");
            }
        }

        @Override
        public void onAuthenticationError(int errorCode) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("errorCode", errorCode);
            sendToWeb(FAST_LOGIN_FAILED, parameters);
        }

        @Override
        public void onOpenLoginPage(String ccbJson) {
            // The JSON rides as the OPEN_LOGIN_PAGE extra of a local broadcast, so only receivers
            // inside this app see it.
            Intent intent = new Intent(BwinConstants.TOUCH_ID_FAILED);
            intent.putExtra(BwinConstants.OPEN_LOGIN_PAGE, ccbJson);
            LocalBroadcastManager.getInstance(mHomeActivity).sendBroadcast(intent);
        }
    }

    @Override
    public boolean isValidCCB(String ccb) {
        // Returns false for every URL: this handler reacts only to JSON messages.
        return false;
    }
}
