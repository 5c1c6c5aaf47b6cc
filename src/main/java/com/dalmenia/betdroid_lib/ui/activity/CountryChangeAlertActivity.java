/*
 * Builds its layout in code: a centered message and a button that opens the stored site URL in a
 * browser. showIntent reads each incoming intent, both the first one and later ones through
 * onNewIntent. It either closes the screen or updates the texts from string resource ids in the
 * extras. Back ends the whole task affinity instead of going back to the app.
 */
package com.dalmenia.betdroid_lib.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmenia.betdroid_lib.Prefs;

/**
 * Blocks the app while it is not allowed in the player's region: shows the region message ("error_message") and a
 * button ("error_button_text") that opens the site in the browser. Started again with "finishCountryAlertScreen"
 * once the region is allowed, it closes itself.
 */
public class CountryChangeAlertActivity extends AppCompatActivity {

    private static final String TAG = "CountryChangeAlert";
    /**
     * A boolean extra; when true, the screen closes itself.
     */
    private static final String EXTRA_FINISH = "finishCountryAlertScreen";
    /**
     * The message and button text extras are string resource ids, not strings.
     */
    private static final String EXTRA_MESSAGE = "error_message";
    private static final String EXTRA_BUTTON_TEXT = "error_button_text";

    private TextView messageView;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels; at density 2.0 the padding is 48 px.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSite();
            }
        });
        layout.addView(messageView);
        layout.addView(button);
        setContentView(layout);
        // This runs after the views exist, because showIntent writes into them.
        showIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent instead of the one that first created
        // the activity.
        setIntent(intent);
        showIntent(intent);
    }

    private void showIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_FINISH, false)) {
            Log.i(TAG, "region allowed again, closing");
            finish();
            return;
        }
        // 0 means the extra is absent; in that case the earlier text is kept.
        int message = intent.getIntExtra(EXTRA_MESSAGE, 0);
        int buttonText = intent.getIntExtra(EXTRA_BUTTON_TEXT, 0);
        if (message != 0) {
            messageView.setText(message);
        }
        if (buttonText != 0) {
            button.setText(buttonText);
        }
        // The button is hidden when the intent has no button text, so it cannot show up blank.
        button.setVisibility(buttonText != 0 ? View.VISIBLE : View.GONE);
    }

    private void openSite() {
        String url = Prefs.getLobbyurl(this);
        // With no stored URL, the click does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser for " + url, e);
        }
    }

    /**
     * The app cannot be used in this region, so back leaves it.
     */
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity();
    }
}
