/*
 * Starts CountryChangeAlertActivity with a message and a button label passed as string resource
 * ids. It checks that the first two children of the content layout show those strings and that the
 * activity is still open. A new intent carrying finishCountryAlertScreen=true must then make the
 * same instance finish.
 */
package com.dalmenia.betdroid_lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalmenia.betdroid_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CountryChangeAlertActivityTest {

    @Test
    public void showsTheRegionMessageAndClosesOnceTheRegionIsAllowed() {
        // The extras hold int resource ids, not text; the activity resolves them itself, which the
        // string comparisons below confirm.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryChangeAlertActivity.class)
                .putExtra("error_message", R.string.error_region_not_allowed)
                .putExtra("error_button_text", R.string.site_re_direction_text);
        ActivityController<CountryChangeAlertActivity> controller =
                Robolectric.buildActivity(CountryChangeAlertActivity.class, intent).setup();
        CountryChangeAlertActivity alert = controller.get();
        // Relies on the layout's root being a ViewGroup with the TextView at index 0 and the
        // Button at index 1; reordering the views breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(alert.getString(R.string.error_region_not_allowed), ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(alert.getString(R.string.site_re_direction_text), ((Button) layout.getChildAt(1)).getText().toString());
        assertFalse(alert.isFinishing());

        // newIntent delivers to the already running instance, so the alert reference held above is
        // the one expected to finish.
        controller.newIntent(new Intent(alert, CountryChangeAlertActivity.class).putExtra("finishCountryAlertScreen", true));
        assertTrue(alert.isFinishing());
    }
}
