package com.dalmenia.betdroid_lib.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import com.dalmenia.betdroid_lib.R;

/** Binding of layout activity_location_settings, written by hand in place of the data-binding compiler's output (no variables). */
public class ActivityLocationSettingsBinding extends NoVariableBinding {
    public final FragmentContainerView locationFragmentContainerView;

    public ActivityLocationSettingsBinding(DataBindingComponent component, View root) {
        super(component, root);
        locationFragmentContainerView = root.findViewById(R.id.location_fragment_container_view);
        setRootTag(root);
    }
}
