/*
 * Fragment base that, after its view is built, rewrites the text in that view tree for
 * pseudo-localization when that mode is on.
 */
package tv.zalvetra.console.launcher;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.ui.PseudoLocaleResources;

public class LauncherFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PseudoLocaleResources.isEnabled()) {
            // The root view must be a ViewGroup, otherwise this cast throws.
            PseudoLocaleResources.applyToViews((ViewGroup)view);
        }
    }
}
