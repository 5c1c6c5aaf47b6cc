/*
 * Hosts the contest screens in a navigation host fragment and links the action bar's up button to
 * its NavController. Pressing up runs onBackPressed before the normal up handling. An up request
 * the controller cannot resolve is only logged.
 */
package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.databinding.ActivityContestBinding;

public class ContestActivity extends NevadaBaseActivity {
    private ActivityContestBinding binding;
    private NavHostFragment navHostFragment;
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because the nav host fragment is looked up by an id
        // inside this layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_contest);
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_contest_container_view);
        navController = navHostFragment.getNavController();
        // NavigationUI calls the fallback listener only when the NavController has no up
        // destination. Returning true reports the event as handled.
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

        FragmentManager fragmentManager = getSupportFragmentManager();
    }


    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        Log.d("Nav up", "oveeide method");
        onBackPressed();
        // The value returned to the framework comes from this second super call, made after
        // onBackPressed has already run.
        return super.onSupportNavigateUp();
    }
}
