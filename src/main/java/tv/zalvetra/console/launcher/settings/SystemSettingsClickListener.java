package tv.zalvetra.console.launcher.settings;

import android.content.Intent;
import android.provider.Settings;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.widgets.OuyaTextView;

/**
 * Routes system-settings menu selections: most open screens in this package, storage and advanced
 * open the platform Settings screens, and reset sends a broadcast.
 */
class SystemSettingsClickListener implements MenuItemSelectionListener {
    final SystemSettingsActivity activity;

    SystemSettingsClickListener(SystemSettingsActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(OuyaTextView t) {
        // Unmatched ids do nothing.
        switch (t.getId()) {
            case R.id.device_info_button:
                Intent deviceInfoIntent = new Intent(activity, DeviceInfoActivity.class);
                activity.startActivity(deviceInfoIntent);
                break;

            case R.id.language_button:
                Intent languageIntent = new Intent(activity, LocaleActivity.class);
                activity.startActivity(languageIntent);
                break;

            case R.id.system_updates_button:
                Intent systemUpdatesIntent = new Intent(activity, UpdateActivity.class);
                activity.startActivity(systemUpdatesIntent);
                break;

            case R.id.storage_settings_button:
                // These open standard android.provider.Settings actions rather than screens in
                // this package.
                Intent storageSettingsIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                activity.startActivity(storageSettingsIntent);
                break;

            case R.id.development_settings_button:
                Intent developmentIntent = new Intent(activity, DevelopmentActivity.class);
                activity.startActivity(developmentIntent);
                break;

            case R.id.launcher_settings_button:
                Intent launcherIntent = new Intent(activity, CustomLauncherActivity.class);
                activity.startActivity(launcherIntent);
                break;

            case R.id.advanced_settings_button:
                Intent advancedIntent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(advancedIntent);
                break;

            case R.id.reset_button:
                // Reset is a broadcast, not an activity start, so no confirmation step happens in
                // this listener.
                Intent resetIntent = new Intent("tv.zalvetra.intent.action.MASTER_CLEAR");
                activity.sendBroadcast(resetIntent);
                break;
        }
    }
}
