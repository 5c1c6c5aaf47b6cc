package com.dalmenia.betdroid_lib.login.fingerprint;

import androidx.fragment.app.DialogFragment;

/**
 * Holds the listener the biometric prompts report to.
 */
public class FingerprintIdentifierDialogFragment extends DialogFragment {

    public interface Listener {

        void onAuthenticationSuccess();

        /**
         * Called with 0 for a cancel, an error or one of the first two failed attempts.
         */
        void onAuthenticationError(int errorCode);

        /**
         * @param ccbJson the OPEN_LOGIN_SCREEN event to send to the web
         */
        void onOpenLoginPage(String ccbJson);
    }
}
