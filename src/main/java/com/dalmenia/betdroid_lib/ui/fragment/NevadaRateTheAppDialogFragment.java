/*
 * Builds a two-button rate prompt. The positive button sends a view intent for the app's store
 * page, with the URL built from the running package name. The negative button has no listener, so
 * it only closes the dialog. No preference is written for either answer.
 */
package com.dalmenia.betdroid_lib.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;

/** Rate-my-app prompt of the stadium (Nevada) states: "Rate now" opens the app's store page. */
public class NevadaRateTheAppDialogFragment extends DialogFragment {
    private static final String TAG = "NevadaRateTheApp";

    /**
     * The no-argument constructor is what the fragment manager uses to recreate the dialog after a
     * configuration change or process restart.
     */
    public NevadaRateTheAppDialogFragment() {
    }

    /**
     * The activity argument is not stored. The dialog reaches its activity through requireActivity
     * when it builds and when the button is tapped.
     */
    public NevadaRateTheAppDialogFragment(HomeActivity homeActivity) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Light_Dialog)
                .setTitle("Rate " + getString(R.string.unity_brand_name))
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name points the link at this app's own listing. For example,
                        // package com.a.b gives details?id=com.a.b.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName()));
                        try {
                            // Throws ActivityNotFoundException when neither a store app nor a
                            // browser handles the link. Catching it means the tap only logs
                            // instead of crashing.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "no store: " + e);
                        }
                    }
                })
                .setNegativeButton("Not now", null)
                .create();
    }
}
