/*
 * Checks that choosing 1080p on the resolution screen asks the user whether to keep it, and stores
 * "1080p" as the persisted HDMI resolution, read back through the settings content provider.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ResolutionActivityTest {
    @Test
    public void storesTheChosenResolutionAndAsksToKeepIt() {
        ResolutionActivity resolution = Robolectric.buildActivity(ResolutionActivity.class).setup().get();
        resolution.findViewById(R.id.settings_resolution_1080p_button).performClick();
        Dialog ask = null;
        long deadline = System.currentTimeMillis() + 60000;
        // The dialog comes after asynchronous work, so the main looper is drained for up to 60
        // seconds until any dialog exists. On timeout, ask stays null and the next line fails with
        // a NullPointerException.
        while (ask == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ask = ShadowDialog.getLatestDialog();
        }
        assertEquals(resolution.getString(R.string.is_resolution_ok), ((TextView) ask.findViewById(IdResources.message)).getText().toString());
        // The setting's key forms the end of the URI path, and the value is read from the "value"
        // column of the cursor's first row.
        Cursor c = resolution.getContentResolver().query(
                Uri.parse("content://tv.zalvetra.settings/values/system:persist.tegra.hdmi.resolution"), null, null, null, null);
        c.moveToFirst();
        assertEquals("1080p", c.getString(c.getColumnIndexOrThrow("value")));
        c.close();
    }
}
