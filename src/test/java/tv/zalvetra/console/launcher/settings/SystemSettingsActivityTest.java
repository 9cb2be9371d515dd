/*
 * Checks every entry of the system settings screen: five entries start screens of this app, the
 * storage entry opens the platform's internal storage settings, and the reset entry broadcasts the
 * master-clear action.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class SystemSettingsActivityTest {
    @Test
    public void eachEntryOpensItsScreen() {
        SystemSettingsActivity system = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        // entries and screens are parallel arrays: the entry at index i must start screens[i], so
        // both must keep the same length and order.
        int[] entries = {R.id.device_info_button, R.id.language_button, R.id.system_updates_button, R.id.development_settings_button, R.id.launcher_settings_button};
        Class<?>[] screens = {DeviceInfoActivity.class, LocaleActivity.class, UpdateActivity.class, DevelopmentActivity.class, CustomLauncherActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click's intent is taken right after the click, so an extra start would shift
            // every later check.
            system.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(system).getNextStartedActivity().getComponent().getClassName());
        }
        system.findViewById(R.id.storage_settings_button).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(system).getNextStartedActivity().getAction());
        system.findViewById(R.id.reset_button).performClick();
        // Only the most recently recorded broadcast is checked.
        assertEquals("tv.zalvetra.intent.action.MASTER_CLEAR", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }
}
