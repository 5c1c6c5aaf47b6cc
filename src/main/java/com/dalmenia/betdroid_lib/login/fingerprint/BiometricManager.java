/*
 * Shows the platform BiometricPrompt with a localized title, description and cancel button, and
 * reports results to the single listener set through setListener. showBiometricPrompt builds and
 * starts a new prompt each time, wiring in a fresh authentication callback and cancellation
 * signal. The callback counts failed matches in touchIdFailureCount. A cancel tap, a system error,
 * a cancellation and every failed match all reach the listener as onAuthenticationError(0), so the
 * listener cannot tell them apart by code. From the third failed match on, the listener is also
 * asked to open the login page, and AutoLoginHelper records that the page was opened.
 */
package com.dalmenia.betdroid_lib.login.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricManager {
    /**
     * Holds the prompt from the most recent showBiometricPrompt call; each call replaces it.
     */
    BiometricPrompt biometricPrompt;
    /**
     * Counts failed matches since the prompt was shown or since the last success;
     * onAuthenticationFailed compares it against the threshold.
     */
    private int touchIdFailureCount;
    private FingerprintIdentifierDialogFragment.Listener mListener;

    @TargetApi(Build.VERSION_CODES.P)
    public void showBiometricPrompt(final Context context) {

        // A new prompt is built on every call and starts counting failures from zero.
        touchIdFailureCount = 0;
        // The negative button's handler runs on the main executor and reports a cancel tap as
        // error code 0, like every other non-success outcome.
        biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(UiHelper.replaceAppName(context, LocaleHelper.getString(context, R.string.fingerprint_dialog_title_sports)))
                .setDescription(LocaleHelper.getString(context, R.string.fingerprint_description))
                .setNegativeButton(LocaleHelper.getString(context, R.string.login_cancel_button_text), context.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null) {
                            mListener.onAuthenticationError(0);
                        }
                    }
                })
                .build();

        // The cancellation signal is created for this call only and is not kept in a field; its
        // cancel listener reports through mListener.
        biometricPrompt.authenticate(getCancellationSignal(), context.getMainExecutor(), getAuthenticationCallback());
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (mListener != null) {
                    // The platform's errorCode and errString are dropped, and the listener always
                    // receives 0.
                    mListener.onAuthenticationError(0);
                }
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                Log.i("touchId", "BiometricPrompt-onAuthenticationFailed");
                touchIdFailureCount++;

                // Trace: the first and second failures (count 1 and 2) take the else branch. The
                // third (count 3) sends
                // {"eventName":"OPEN_LOGIN_SCREEN","parameters":{"errorReason":"biometricLoginFailed"}}.
                // The count is not reset here, so a fourth or later failure sends the same payload
                // again.
                if(touchIdFailureCount > 2) {
                    try {
                        JSONObject data = new JSONObject();
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("errorReason", "biometricLoginFailed");
                        data.put("eventName", "OPEN_LOGIN_SCREEN");
                        data.put("parameters", new JSONObject(parameters));

                        if (mListener != null) {
                            mListener.onOpenLoginPage(data.toString());
                        }
                        // The flag is set even when no listener is attached.
                        AutoLoginHelper.getInstance().setOpenedLoginPage(true);
                        if (mListener != null) {
                            mListener.onAuthenticationError(0);
                        }
                    } catch (JSONException e) {
                        // If building the JSON fails, the listener hears nothing for this failure.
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
                // A success restarts the failure count, so three new misses are needed before the
                // login page opens.
                touchIdFailureCount = 0;

                if (mListener != null) {
                    mListener.onAuthenticationSuccess();
                }
                super.onAuthenticationSucceeded(result);
            }
        };
    }

    /**
     * Builds a new signal whose cancel listener reports error code 0 to the current listener.
     */
    private CancellationSignal getCancellationSignal() {
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            @SuppressLint("NewApi")
            public void onCancel() {
                if (mListener != null) {
                    mListener.onAuthenticationError(0);
                }
            }
        });
        return cancellationSignal;
    }

    public void setListener(FingerprintIdentifierDialogFragment.Listener listener) {
        mListener = listener;
    }

}
