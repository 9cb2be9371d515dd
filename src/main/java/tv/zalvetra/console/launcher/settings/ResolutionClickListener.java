package tv.zalvetra.console.launcher.settings;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.widgets.OuyaTextView;

/**
 * Turns a resolution menu selection into a saveValue call with the matching string.
 */
class ResolutionClickListener
        implements MenuItemSelectionListener {
    final ResolutionActivity activity;

    ResolutionClickListener(ResolutionActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(OuyaTextView t) {
        // For example, the 1080i button saves "1080i"; unknown ids save nothing.
        switch (t.getId()) {
            case R.id.settings_resolution_720p_button:
                activity.saveValue("720p");
                break;

            case R.id.settings_resolution_1080i_button:
                activity.saveValue("1080i");
                break;

            case R.id.settings_resolution_1080p_button:
                activity.saveValue("1080p");
                break;
        }
    }
}
