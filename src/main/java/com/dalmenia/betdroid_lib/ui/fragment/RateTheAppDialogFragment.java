/*
 * Shows the rate prompt and records the player's answer in Prefs. "Rate now" sets the rating-given
 * flag and then opens the store page. "Later" and a back-press or outside tap both increment the
 * cancel counter through the same Prefs call. The store is started from the application context,
 * so the intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.dalmenia.betdroid_lib.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;

/**
 * Asks the player to rate the app. "Rate now" opens the store page and stops further prompts;
 * "Later" or cancelling counts as a cancel, which limits how often BetPlacementHandler asks again.
 */
public class RateTheAppDialogFragment extends DialogFragment {

    private static final String TAG = "RateTheAppDialog";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is taken once here, so the click listeners and openStore do not
        // call requireContext again from inside the button callbacks.
        final Context context = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog)
                .setTitle("Enjoying the app?")
                .setMessage("Please take a moment to rate us in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened, so it is recorded even
                        // when no app can show the store page.
                        Prefs.setRatingGiven(context, true);
                        openStore(context);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the same call and argument as in onCancel, so a "Later" tap and
                        // a cancel are counted alike.
                        Prefs.incrementCancelCount(context, false);
                    }
                })
                .create();
    }

    /**
     * Runs only for back-press or an outside tap. Button taps dismiss the dialog without
     * cancelling it, so a "Later" tap is not counted twice.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Prefs.incrementCancelCount(requireContext(), false);
    }

    private void openStore(Context context) {
        // The store app handles its https links; a browser opens them otherwise.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Needed because the start comes from a non-activity context, which has no task of its
        // own. Without the flag, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The catch keeps a device without any handler for the link from crashing after the
            // rating flag has already been set.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for the store page", e);
        }
    }
}
