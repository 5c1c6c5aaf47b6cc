/*
 * Opens the location settings flow in a navigation host and picks its first screen from the
 * launching intent. A LocationOption extra is attached to the graph as an argument default and
 * makes the options screen the start. Otherwise the settings screen starts. Up is wired as in
 * ContestActivity.
 */
package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.databinding.ActivityLocationSettingsBinding;

public class LocationSettingsActivity extends AppCompatActivity {
    private ActivityLocationSettingsBinding binding;
    private NavHostFragment navHostFragment;
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_location_settings);
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.location_fragment_container_view);
        navController = navHostFragment.getNavController();
        // The graph is inflated here, not taken from the layout, so its start destination and
        // arguments can be changed before it is attached.
        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.nav_graph_location);
        // The null checks cover a missing intent or a launch with no extras; only after both pass
        // is the key tested.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("LocationOption")) {
            BoundaryResultDetails locationOption = (BoundaryResultDetails) getIntent().getExtras().getSerializable("LocationOption");
            // The deserialized object becomes the default value of a graph-level argument under
            // the same LocationOption key, so setGraph needs no separate argument bundle.
            NavArgument navArgument = new NavArgument.Builder().setDefaultValue(locationOption).build();
            navGraph.addArgument("LocationOption", navArgument);
            navGraph.setStartDestination(R.id.locationSettingOptionsFragment);
        }
        else
        {
            navGraph.setStartDestination(R.id.locationSettingsFragment);
        }
        // This must follow the start destination and argument changes, because attaching the graph
        // navigates to its start destination.
        navController.setGraph(navGraph);

        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder()
                        .setFallbackOnNavigateUpListener(new AppBarConfiguration.OnNavigateUpListener() {
                            @Override
                            public boolean onNavigateUp() {
                                Log.d("Nav up", "method");
                                return true;
                            }
                        }).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        Log.d("Nav up", "oveeide method");
        onBackPressed();
        // As in ContestActivity, the result comes from the second super call, made after
        // onBackPressed.
        return super.onSupportNavigateUp();
    }
}
