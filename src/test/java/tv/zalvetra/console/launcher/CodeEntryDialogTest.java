/*
 * Checks the code-entry dialog opened from Device info. Each code is typed and submitted, then its
 * effect is read back from toasts, shared preferences, the cache directory, ConfigManager and the
 * host's upload counter. enter repeats the user's steps in order (open the dialog, type, press
 * continue) and settles the main looper after each click. One activity serves every code, so
 * effects add up, which is why the last check still sees just one upload.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.DeviceInfoActivity;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class CodeEntryDialogTest {

    static void settle() {
        // Ten rounds of idling the main looper with 20 ms sleeps let work from other threads post
        // back and run, then Settle.quiet is called.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        Settle.quiet();
    }

    static CodeEntryDialog enter(DeviceInfoActivity info, String code) {
        info.findViewById(R.id.submit_logs_button).performClick();
        settle();
        // The dialog is looked up by its fragment tag, so the settle after the click must already
        // have shown it.
        CodeEntryDialog dialog = (CodeEntryDialog) info.getFragmentManager().findFragmentByTag("submitLogDialog");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.code_entry)).setText(code);
        view.findViewById(R.id.continue_button).performClick();
        settle();
        return dialog;
    }

    /** From Device info: "submit" uploads the logs, the tutorial code resets the double-tap tutorial, anything else is refused. */
    @Test
    public void codes() throws Exception {
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        settle();

        CodeEntryDialog dialog = enter(info, "submit");
        assertEquals(1, Host.users.logUploads());
        assertEquals(info.getString(R.string.logs_uploaded), ShadowToast.getTextOfLatestToast());
        // After a valid code the dialog is no longer attached.
        assertFalse(dialog.isAdded());

        // Marks the tutorial as shown first, so the reset by the next code can be seen as a stored
        // false.
        AppsUtils.setDoubleTapShown(info, true);
        enter(info, "RRRRRRRRRRYYYYYL");
        assertTrue(info.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).contains("double_tap"));
        assertFalse(info.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getBoolean("double_tap", true));

        File cached = new File(info.getCacheDir(), "tile.png");
        // A file placed in the cache dir beforehand; its disappearance proves the cache was
        // cleared.
        assertTrue(cached.createNewFile());
        enter(info, "DDDDDUUUUURRRRRLLLLL");
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        // A server config with a multiplier of 2; after the next code getLocMultiplier must read
        // 1.0.
        ConfigManager.saveServerConfig("{\"LOC_MULTIPLIER\":\"2\"}");
        // Taken before the code so the check time can be compared against it.
        long before = System.currentTimeMillis();
        enter(info, "DDUULLRRDDUULLRRLLLLL");
        assertEquals(1.0f, ConfigManager.getLocMultiplier(), 0f);
        // the server's config is not fetched again for an hour
        assertTrue(ConsoleConfigs.CONSOLE_CONFIGS.lastCheckTime >= before);

        enter(info, "let me in");
        assertEquals(info.getString(R.string.invalid_code_entered), ShadowToast.getTextOfLatestToast());
        // An invalid code starts no upload, so the count stays at the one from the first code.
        assertEquals(1, Host.users.logUploads());
    }
}
