/*
 * Keeps the saved login credentials in step with a password change made on the web. The in-memory
 * pair from AutoLoginHelper supplies the user name, and the new password replaces the old one
 * there. The encrypted copy in Prefs is rewritten only when one already exists.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Pair;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.crypt.CryptUtil;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

/**
 * Handles "PASSWORD_UPDATED": the kept credentials take the new password, and the stored ones
 * (fast login) are encrypted again. Without a new password or a known user they are cleared.
 */
public class PasswordUpdateHandler extends WebContainerInterface {

    private static final String TAG = "PasswordUpdateHandler";
    public static final String PASSWORD_UPDATED = "PASSWORD_UPDATED";
    private HomeActivityWrapper mActivity;

    public PasswordUpdateHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, PASSWORD_UPDATED)) {
            return;
        }
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        // Null when the parameters or the password key are missing, which leads to clearing below.
        String password = params == null ? null : params.optString("password", null);
        Pair<String, String> credentials = AutoLoginHelper.getInstance().getInMemoryCredentials();
        // A known user name is needed to rebuild the pair; without it, or without a new password,
        // all kept credentials are cleared.
        if (password == null || credentials.first == null) {
            AutoLoginHelper.getInstance().clearUserCredentials();
            return;
        }
        AutoLoginHelper.getInstance().setInMemoryCredentials(credentials.first, password);
        // Only an existing stored copy is replaced, and only while a key is present, so a password
        // change does not switch fast login on.
        if (Prefs.getEncryptedUserCredentials(mActivity) != null && CryptUtil.hasKey()) {
            Prefs.setEncryptedUserCredentials(mActivity, CryptUtil.encrypt(CryptUtil.packStrings(credentials.first, password)));
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
