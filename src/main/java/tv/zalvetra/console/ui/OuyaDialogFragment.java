/*
 * Dialog fragment that applies pseudo-locale text to its view when that is enabled. Once the
 * activity exists, it attaches InputDispatcher to the activity, hides the navigation bar on the
 * dialog window and installs a DialogFragmentKeyListener.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.api.InputDispatcher;

public class OuyaDialogFragment extends DialogFragment {
    final DialogKeyDispatcher keyDispatcher = new DialogKeyDispatcher(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be a ViewGroup, or the cast throws.
        if (PseudoLocaleResources.isEnabled()) 
        {
            PseudoLocaleResources.applyToViews((ViewGroup) view);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() must be non-null here, so the fragment has to be shown as a dialog.
        final Dialog dialog = getDialog();

        InputDispatcher.attach(getActivity());

        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE |
                     View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
        
        dialog.setOnKeyListener(new DialogFragmentKeyListener(this));
    }
}
