/*
 * Wraps FingerprintManagerCompat behind the Identifier interface. Hardware support is read once,
 * at construction, while enrolment is queried on each call and reported as false if the query
 * throws. startIdentify stores the caller's callback, creates a new cancellation signal and clears
 * mSelfCancelled. stopIdentify sets that flag before cancelling, so the error produced by its own
 * cancel is not forwarded. The forwarding methods use mCurrentCallback, so they depend on
 * startIdentify having set it.
 */
package com.dalmenia.betdroid_lib.login.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.dalmenia.betdroid_lib.util.Logger;

/**
 * Fingerprint identifier built on FingerprintManagerCompat. startIdentify registers this object,
 * whose overrides below forward each outcome to the caller's callback.
 */
class DefaultIdentifier extends FingerprintManagerCompat.AuthenticationCallback implements Fingerprint.Identifier {

    private final Context mContext;
    private final @NonNull FingerprintManagerCompat mFingerprintManager;
    /**
     * Captured once in the constructor; later changes to hardware availability are not seen.
     */
    private final boolean isEnabled;
    private CancellationSignal mCancellationSignal;
    private FingerprintManagerCompat.AuthenticationCallback mCurrentCallback;
    /**
     * True only between stopIdentify and the next startIdentify; it keeps the cancellation error
     * from reaching the caller.
     */
    private boolean mSelfCancelled;

    DefaultIdentifier(Context context) {
        this.mContext = context;
        mFingerprintManager = FingerprintManagerCompat.from(mContext);
        isEnabled = FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean hasEnrolledFingerprint() {
        try {
            return FingerprintManagerCompat.from(mContext).hasEnrolledFingerprints();
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }

    @Override
    public void startIdentify(FingerprintManagerCompat.AuthenticationCallback callback) {
        mCurrentCallback = callback;

        // A new signal is made on every start; the earlier signal is not cancelled here.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;

        // Passes no crypto object, flags 0 and no handler, and registers this object as the
        // callback so the overrides below can filter and forward.
        mFingerprintManager.authenticate(null,
                0,
                mCancellationSignal,
                this,
                null);
    }

    @Override
    public void stopIdentify() {
        if (mCancellationSignal != null) {
            // Set before cancel() so the error callback triggered by the cancel is ignored.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Clearing the signal makes a second stopIdentify do nothing.
            mCancellationSignal = null;
        }
    }

    @Override
    public void showSettings() {
        final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // NEW_TASK is needed because mContext can be a non-activity context; Fingerprint builds
        // this class with the application object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);

        // Only errors not caused by stopIdentify reach the caller, while help, success and failure
        // are always forwarded.
        if (!mSelfCancelled)
            mCurrentCallback.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);

        mCurrentCallback.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        mCurrentCallback.onAuthenticationSucceeded(result);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();

        mCurrentCallback.onAuthenticationFailed();
    }
}
