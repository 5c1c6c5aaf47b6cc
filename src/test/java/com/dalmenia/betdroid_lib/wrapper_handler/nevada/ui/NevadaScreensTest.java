/*
 * Builds ContestActivity and LocationSettingsActivity with Robolectric through setup() and reads
 * the NavController of each one's NavHostFragment. The tests check the start destination each
 * activity picks, the argument passed into the location graph, and how navigate-up walks back and
 * finally finishes the activity.
 */
package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.dalmenia.betdroid_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ContestActivity and LocationSettingsActivity: data-bound layouts, their navigation graphs and action bar. */
@RunWith(RobolectricTestRunner.class)
public class NevadaScreensTest {

    private static NavController navController(AppCompatActivity activity, int hostId) {
        // Looks up the host fragment by its container id; an id with no fragment makes
        // findFragmentById return null and this line throw.
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(hostId)).getNavController();
    }

    @Test
    public void contestOpensWithGraphAndActionBar() {
        ContestActivity activity = Robolectric.buildActivity(ContestActivity.class).setup().get();
        assertEquals(R.id.contestFragment, navController(activity, R.id.fragment_contest_container_view).getCurrentDestination().getId());
        assertEquals("Contests", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void locationOptionExtraStartsAtOptionsWithArgument() {
        BoundaryResultDetails option = new BoundaryResultDetails();
        // With a LocationOption extra the graph starts at the options screen and carries that same
        // object as the argument's default value, checked by identity rather than equality.
        Intent intent = new Intent().putExtra("LocationOption", option);
        LocationSettingsActivity activity = Robolectric.buildActivity(LocationSettingsActivity.class, intent).setup().get();
        NavController navController = navController(activity, R.id.location_fragment_container_view);
        assertEquals(R.id.locationSettingOptionsFragment, navController.getCurrentDestination().getId());
        assertSame(option, navController.getGraph().getArguments().get("LocationOption").getDefaultValue());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void withoutExtraStartsAtSettingsAndNavigateUpGoesBack() {
        LocationSettingsActivity activity = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        NavController navController = navController(activity, R.id.location_fragment_container_view);
        assertEquals(R.id.locationSettingsFragment, navController.getCurrentDestination().getId());
        // One forward step makes a back stack of two: the first navigate-up returns to settings,
        // and the second has nothing left to pop, so the activity finishes.
        navController.navigate(R.id.action_locationSettingsFragment_to_locationSettingOptionsFragment);
        activity.onSupportNavigateUp();
        assertEquals(R.id.locationSettingsFragment, navController.getCurrentDestination().getId());
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
