package androidx.databinding;

import android.view.View;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.databinding.ActivityContestBinding;
import com.dalmenia.betdroid_lib.databinding.ActivityLocationSettingsBinding;

/**
 * Written by hand in place of the data-binding compiler's output (DataBindingUtil instantiates this class):
 * maps the app's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_contest) {
            return new ActivityContestBinding(component, view);
        }
        if (layoutId == R.layout.activity_location_settings) {
            return new ActivityLocationSettingsBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
