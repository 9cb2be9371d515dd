package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class CustomLauncherActivityTest {
    @Test
    public void listsTheHomeScreensWithTheDefaultMarked() {
        CustomLauncherActivity launchers = Robolectric.buildActivity(CustomLauncherActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60000;
        while (launchers.spinner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(View.GONE, launchers.spinner.getVisibility());
        assertEquals(1, launchers.adapter.size());
        AppItem home = (AppItem) launchers.adapter.get(0);
        assertEquals(HomeActivity.class.getName(), home.info.activityInfo.name);
        assertTrue(home.selected);
    }
}
