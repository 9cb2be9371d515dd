/*
 * Sends theme-update broadcasts as the console would and checks that an open launcher screen
 * follows them. A background path with an MD5 makes the window background a bitmap, writes
 * bgdefault.jpg into the app's files and stores the MD5 in the screen's wallpaper preferences. A
 * null path with an empty MD5 puts back the bundled R.drawable.bg and removes the stored MD5.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land-television")
public class WallpaperReceiverTest {
    /**
     * The path and checksum travel as the "background" and "backgroundMD5" extras of the
     * THEME_UPDATE action.
     */
    private static Intent theme(String path, String md5) {
        return new Intent("tv.zalvetra.console.THEME_UPDATE").putExtra("background", path).putExtra("backgroundMD5", md5);
    }

    @Test
    public void aNewWallpaperReplacesTheBackgroundAndClearingRestoresIt() {
        OuyaActivityTest.Screen screen = Robolectric.buildActivity(OuyaActivityTest.Screen.class).setup().get();
        File picture = StubData.file("controller/96.png");

        RuntimeEnvironment.getApplication().sendBroadcast(theme(picture.getPath(), "md5-one"));
        // Checks wait for Settle.quiet() so the receiver's work has finished before the window is
        // read.
        Settle.quiet();

        Drawable background = screen.getWindow().getDecorView().getBackground();
        assertTrue(background instanceof BitmapDrawable);
        // The stub picture must come back as a bitmap 1920 pixels wide.
        assertEquals(1920, ((BitmapDrawable) background).getBitmap().getWidth());
        // A non-empty bgdefault.jpg shows that the picture was also written into the app's own
        // files.
        assertTrue(new File(screen.getFilesDir(), "bgdefault.jpg").length() > 0);
        assertEquals("md5-one", screen.wallpaperPreferences.getString("wallpaper_md5", null));

        RuntimeEnvironment.getApplication().sendBroadcast(theme(null, ""));
        Settle.quiet();

        // getCreatedFromResId proves the background was loaded again from the bundled resource
        // rather than left as the old bitmap.
        assertEquals(R.drawable.bg, shadowOf(screen.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        assertEquals(null, screen.wallpaperPreferences.getString("wallpaper_md5", null));
    }
}
