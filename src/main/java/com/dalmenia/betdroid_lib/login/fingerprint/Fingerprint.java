/*
 * A lazily created singleton, bound to the application object, that chooses between the default
 * and Samsung identifiers and decides whether fingerprint login can be offered. isEnabled requires
 * API 23 or higher, the touch-ID feature flag from AppConfig, an identifier with hardware, and
 * enrolled biometrics. Enrolment is accepted from either identifier or from the AndroidX
 * BiometricManager check.
 */
package com.dalmenia.betdroid_lib.login.fingerprint;

import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

public class Fingerprint {

    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static Fingerprint instance;
    private DefaultIdentifier mDefaultIdentifier;
    private SamsungIdentifier mSamsungIdentifier;

    public static Fingerprint instance() {
        if (instance == null) {
            instance = new Fingerprint(BetdroidApplication.instance());
        }

        return instance;
    }

    private Fingerprint(BetdroidApplication context) {
        mDefaultIdentifier = new DefaultIdentifier(context);
        mSamsungIdentifier = new SamsungIdentifier(context);
    }

    public boolean isEnabled() {
        // The && chain stops early, so the identifier and enrolment checks run only on API 23 or
        // higher with the feature flag on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppConfig.instance().getFeaturesConfig().isEnableTouchID() && getCurrentIdentifier() != null && hasEnrolledFingerprints();
    }

    /**
     * @return true if a fingerprint is enrolled or any biometric can authenticate, false otherwise
     */
    public boolean hasEnrolledFingerprints() {
        // The || chain stops early, so canAuthenticate is queried only when neither identifier
        // reports an enrolled fingerprint.
        return mDefaultIdentifier.hasEnrolledFingerprint() || mSamsungIdentifier.hasEnrolledFingerprint() || canAuthenticate();

    }

    public void showSettings() {
        // getCurrentIdentifier returns null when neither identifier has hardware, so this relies
        // on isEnabled() having returned true.
        getCurrentIdentifier().showSettings();
    }

    Identifier getCurrentIdentifier() {
        // The default identifier is preferred, the Samsung one is the fallback, and null means
        // neither has hardware.
        return mDefaultIdentifier.isEnabled() ? mDefaultIdentifier : mSamsungIdentifier.isEnabled() ? mSamsungIdentifier : null;
    }

    public boolean canAuthenticate() {
        androidx.biometric.BiometricManager biometricManager = androidx.biometric.BiometricManager.from(BetdroidApplication.instance());
        // BIOMETRIC_WEAK accepts any class 2 or stronger biometric. Only BIOMETRIC_SUCCESS yields
        // true, and every other status, listed or not, yields false.
        switch (biometricManager.canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return false;
            case androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            default:
                return false;
        }
    }

    interface Identifier {
        boolean isEnabled();

        boolean hasEnrolledFingerprint();

        void startIdentify(FingerprintManagerCompat.AuthenticationCallback callback);

        void showSettings();

        void stopIdentify();
    }

}
