/*
 * Builds an AlertDialog offering fast login, with all texts taken through LocaleHelper and the app
 * name filled into the title. Accepting turns the fingerprint login preference on. When the
 * in-memory credentials include a password and an encryption key exists, it also stores the
 * packed, encrypted credentials. Declining turns the preference off and sets the don't-show-again
 * preference. Both buttons write preferences only and dismiss the dialog.
 */
package com.dalmenia.betdroid_lib.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.crypt.CryptUtil;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;

/**
 * Offers fast login after registration or login. Accepting switches fingerprint login on and stores
 * the logged-in user's credentials encrypted; declining switches it off and records "don't show again".
 */
public class FastLoginDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The click listeners hold the application context, which stays valid after the fragment's
        // activity is gone.
        final Context context = requireContext().getApplicationContext();
        // The builder itself uses the activity context so that the dialog theme applies.
        return new AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(UiHelper.replaceAppName(context, LocaleHelper.getString(context, R.string.fast_login_offer_title)))
                .setMessage(LocaleHelper.getString(context, R.string.fast_login_offer_msg))
                .setPositiveButton(LocaleHelper.getString(context, R.string.fast_login_offer_enable),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Prefs.setFingerprintLogin(context, true);
                                // The credentials are read from memory when the button is pressed,
                                // so they are only there if login or registration kept them.
                                Pair<String, String> credentials = AutoLoginHelper.getInstance().getInMemoryCredentials();
                                // A key is created if there is none before hasKey is checked. If
                                // creation fails, the check below skips storing.
                                CryptUtil.generateKeyIfNeed();
                                // Without a password or a key, fingerprint login is still turned
                                // on but no credentials are stored.
                                if (credentials.second != null && CryptUtil.hasKey()) {
                                    // The user name and password are packed into one string and
                                    // encrypted as a single value.
                                    Prefs.setEncryptedUserCredentials(context,
                                            CryptUtil.encrypt(CryptUtil.packStrings(credentials.first, credentials.second)));
                                }
                            }
                        })
                .setNegativeButton(LocaleHelper.getString(context, R.string.fast_login_offer_no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Prefs.setFingerprintLogin(context, false);
                                // Declining also records the don't-show-again preference, which is
                                // not reversed here.
                                Prefs.dontShowAgainEnabled(context, true);
                            }
                        })
                .create();
    }
}
