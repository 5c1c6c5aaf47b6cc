/*
 * Shows the AndroidX BiometricPrompt attached to a FragmentActivity, using default localized
 * strings that the popup content from site data may override. Results go to one listener set
 * through setListener. showBiometricPrompt resets the failure count, builds the prompt with its
 * callback, resolves the title and subtitle, and then authenticates. Errors, and failed matches
 * before the third, reach the listener as onAuthenticationError(0). From the third failed match
 * on, the callback asks the listener to open the login page, records that in AutoLoginHelper, and
 * cancels the prompt instead of reporting an error itself.
 */
package com.dalmenia.betdroid_lib.login.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.pos.UpdatePopUpContent;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.Logger;
import com.dalmenia.betdroid_lib.util.UiHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricManagerAndroidX {

    /**
     * Kept in a field so the failure callback can call cancelAuthentication on the same prompt.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Main-thread executor, so every callback below runs on the UI thread.
     */
    private Executor executor;
    private int touchIdFailureCount;
    private FingerprintIdentifierDialogFragment.Listener mListener;

    @TargetApi(Build.VERSION_CODES.P)
    public void showBiometricPrompt(final Context context) {

        executor = ContextCompat.getMainExecutor(context);
        // Each prompt starts counting failures from zero.
        touchIdFailureCount = 0;
        // The context must be a FragmentActivity, otherwise the cast throws before any prompt is
        // shown.
        biometricPrompt = new BiometricPrompt((FragmentActivity) context, executor, getAuthenticationCallback());

        //create default prompt info strings
        String promptTitle = UiHelper.replaceAppName(context, LocaleHelper.getString(context, R.string.fingerprint_dialog_title_sports));
        String promptDescription = LocaleHelper.getString(context, R.string.fingerprint_description);

        // Any exception while reading the site data, such as a null parameters map, is logged. The
        // strings already resolved are then kept, so the prompt still opens.
        try {
            //fetch fast login popup content & overide prompt info string if needed
            if (BetdroidApplication.instance().getSiteCoreData() != null) {
                UpdatePopUpContent updatePopUpContent = BetdroidApplication.instance().getSiteCoreData().getTouchFaceIdPopUpContent();

                if (updatePopUpContent != null) {
                    HashMap<String, String> parameters = updatePopUpContent.getParameters();

                    // An override is used only when its key is present and its value is non-empty.
                    // For example, an empty "biometric_dialog_title" keeps the localized default
                    // title.
                    if (parameters.containsKey("biometric_dialog_title")
                            && !parameters.get("biometric_dialog_title").isEmpty()) {
                        // The override title goes through replaceApplicationName, while the
                        // default title goes through replaceAppName.
                        promptTitle = UiHelper.replaceApplicationName(context, parameters.get("biometric_dialog_title"));

                    }
                    if (parameters.containsKey("biometric_dialog_description")
                            && !parameters.get("biometric_dialog_description").isEmpty()) {
                        // The description override is used exactly as given, with no name
                        // replacement.
                        promptDescription = parameters.get("biometric_dialog_description");
                    }
                }
            }
        } catch (Exception e) {
            //catch any exceptions and log them, so we still open prompt with default strings
            Logger.e(Logger.Type.other, "fastlogin dlg " + e.getMessage());
        }

        // The description is shown as the subtitle, and the cancel text becomes the negative
        // button.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(promptTitle)
                .setSubtitle(promptDescription)
                .setNegativeButtonText(LocaleHelper.getString(context, R.string.login_cancel_button_text))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (mListener != null) {
                    // The error code is replaced by 0 before it reaches the listener.
                    mListener.onAuthenticationError(0);
                }
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                Log.i("touchId", "BiometricPrompt-onAuthenticationFailed");
                touchIdFailureCount++;

                // Trace: failures 1 and 2 report error 0. At failure 3 the login-page payload is
                // sent, the flag is set and the prompt is cancelled. The count is not reset, so
                // any later failure repeats this path.
                if(touchIdFailureCount > 2) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("eventName", "OPEN_LOGIN_SCREEN");
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("errorReason", "biometricLoginFailed");
                        data.put("parameters", new JSONObject(parameters));

                        if (mListener != null) {
                            mListener.onOpenLoginPage(data.toString());
                        }
                        AutoLoginHelper.getInstance().setOpenedLoginPage(true);
                        // This branch does not call onAuthenticationError itself. Closing the
                        // prompt is left to cancelAuthentication.
                        biometricPrompt.cancelAuthentication();

                    } catch (JSONException e) {
                        // If building the JSON fails, neither the listener nor the prompt is
                        // touched.
                        e.printStackTrace();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onAuthenticationError(0);
                    }
                }

                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // A success resets the count, so a later run of failures starts again from one.
                touchIdFailureCount = 0;
                if (mListener != null) {
                    mListener.onAuthenticationSuccess();
                }
                super.onAuthenticationSucceeded(result);
            }
        };
    }

    /**
     * Must be set before the prompt reports; a null listener silently drops every outcome.
     */
    public void setListener(FingerprintIdentifierDialogFragment.Listener listener) {
        mListener = listener;
    }

}
