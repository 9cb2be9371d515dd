/*
 * Fragment base that, once its view exists, rewrites the view tree's text through
 * PseudoLocaleResources when pseudo-localization is on; the root view must be a ViewGroup.
 */
package tv.zalvetra.console.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class ScalingFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PseudoLocaleResources.isEnabled()) {
            PseudoLocaleResources.applyToViews((ViewGroup)view);
        }
    }
}
