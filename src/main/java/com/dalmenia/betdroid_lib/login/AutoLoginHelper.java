package com.dalmenia.betdroid_lib.login;

import android.util.Log;
import android.util.Pair;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;

/**
 * Keeps the credentials of the last login in memory (user name, password) for fast login, and
 * whether the login page was opened after failed biometric attempts.
 */
public class AutoLoginHelper {

    private static final String TAG = "AutoLoginHelper";
    private static AutoLoginHelper instance;
    private Pair<String, String> inMemoryCredentials = new Pair<>(null, null);
    private boolean openedLoginPage;

    public static synchronized AutoLoginHelper getInstance() {
        if (instance == null) {
            instance = new AutoLoginHelper();
        }
        return instance;
    }

    /**
     * Never null; first and second are null when no credentials are kept.
     */
    public Pair<String, String> getInMemoryCredentials() {
        return inMemoryCredentials;
    }

    public void setInMemoryCredentials(String userName, String password) {
        inMemoryCredentials = new Pair<>(userName, password);
    }

    /**
     * Forgets the kept credentials and the stored (encrypted) ones.
     */
    public void clearUserCredentials() {
        Log.i(TAG, "clearUserCredentials");
        inMemoryCredentials = new Pair<>(null, null);
        Prefs.setEncryptedUserCredentials(BetdroidApplication.instance(), null);
    }

    public boolean isOpenedLoginPage() {
        return openedLoginPage;
    }

    public void setOpenedLoginPage(boolean openedLoginPage) {
        this.openedLoginPage = openedLoginPage;
    }
}
