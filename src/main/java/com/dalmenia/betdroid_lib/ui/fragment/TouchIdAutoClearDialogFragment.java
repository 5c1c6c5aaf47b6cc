/*
 * Shows a one-button notice stating the credential auto-clear timeout in hours, read from the
 * features config. Both the message and the OK label go through LocaleHelper, so they follow the
 * web-chosen language rather than only the resource locale.
 */
package com.dalmenia.betdroid_lib.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.util.LocaleHelper;

/**
 * Tells the user that fast login switches itself off after the configured auto-clear timeout
 * (hours) without a login.
 */
public class TouchIdAutoClearDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // The timeout becomes plain decimal text (24 gives "24") and is passed as the single
        // format argument of the message string.
        String hours = String.valueOf(AppConfig.instance().getFeaturesConfig().getAutoClearCredentialsTimeout());
        return new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(LocaleHelper.getString(context, R.string.touch_id_auto_clear_msg, new String[]{hours}))
                .setPositiveButton(LocaleHelper.getString(context, R.string.alert_dialog_button_ok), null)
                .create();
    }
}
