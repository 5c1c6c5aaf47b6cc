package com.dalmenia.betdroid_lib.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import com.dalmenia.betdroid_lib.R;

/** Binding of layout activity_contest, written by hand in place of the data-binding compiler's output (no variables). */
public class ActivityContestBinding extends NoVariableBinding {
    public final FragmentContainerView fragmentContestContainerView;

    public ActivityContestBinding(DataBindingComponent component, View root) {
        super(component, root);
        fragmentContestContainerView = root.findViewById(R.id.fragment_contest_container_view);
        setRootTag(root);
    }
}
