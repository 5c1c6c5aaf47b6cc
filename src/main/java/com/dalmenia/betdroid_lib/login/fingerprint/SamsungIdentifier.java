package com.dalmenia.betdroid_lib.login.fingerprint;

import android.content.Context;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Identifier for Samsung's own fingerprint SDK. The SDK is not part of this app, so it reports no
 * hardware and nothing enrolled, and Fingerprint never picks it.
 */
class SamsungIdentifier implements Fingerprint.Identifier {

    private static final String TAG = "SamsungIdentifier";

    SamsungIdentifier(Context context) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprint() {
        return false;
    }

    @Override
    public void startIdentify(FingerprintManagerCompat.AuthenticationCallback callback) {
        Log.i(TAG, "no Samsung fingerprint SDK");
    }

    @Override
    public void showSettings() {
    }

    @Override
    public void stopIdentify() {
    }
}
