package com.dalmenia.betdroid_lib.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.dalmenia.betdroid_lib.R;

/** Binding of layout activity_contest, written by hand in place of the data-binding compiler's output (no variables). */
public class ActivityContestBinding extends ViewDataBinding {
    public final FragmentContainerView fragmentContestContainerView;

    public ActivityContestBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        fragmentContestContainerView = root.findViewById(R.id.fragment_contest_container_view);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
