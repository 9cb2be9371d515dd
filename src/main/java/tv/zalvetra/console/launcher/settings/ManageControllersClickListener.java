/*
 * Maps menu selections on the controller-management screen to new screens: controller pairing or
 * controller settings.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.startup.PairControllersActivity;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.widgets.OuyaTextView;

class ManageControllersClickListener
        implements MenuItemSelectionListener {
    final ManageControllersActivity activity;

    ManageControllersClickListener(ManageControllersActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(OuyaTextView t) {
        // Selected items with any other id are ignored.
        switch (t.getId()) {
            case R.id.pair_controllers_button:
                Intent pairIntent = new Intent(activity, PairControllersActivity.class);
                activity.startActivity(pairIntent);
                break;

            case R.id.settings_button:
                Intent settingsIntent = new Intent(activity, ManageControllerSettingsActivity.class);
                activity.startActivity(settingsIntent);
                break;
        }
    }
}
