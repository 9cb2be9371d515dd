package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class, shadows = LocaleActivityTest.SystemLocalePicker.class)
public class LocaleActivityTest {
    /** The system's locale picker: keeps the locale asked for (the test then changes the configuration, as the system does). */
    @Implements(className = "com.android.internal.app.LocalePicker", isInAndroidSdk = false)
    public static class SystemLocalePicker {
        static Locale requested;

        @Implementation
        protected static void updateLocale(Locale locale) {
            requested = locale;
        }
    }

    @Test
    public void aNewLanguageIsAskedOfTheSystemAndItsChangeIsTold() {
        ActivityController<LocaleActivity> controller = Robolectric.buildActivity(LocaleActivity.class).setup();
        LocaleActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.languages);
        LocaleAdapter adapter = (LocaleAdapter) list.getAdapter();
        int french = 0;
        while (!adapter.getLocale(french).getLanguage().equals("fr")) {
            french++;
        }
        list.performItemClick(null, french, french);
        assertEquals(adapter.getLocale(french), SystemLocalePicker.requested);

        Configuration changed = new Configuration(activity.getResources().getConfiguration());
        changed.setLocale(SystemLocalePicker.requested);
        controller.configurationChange(changed);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.some_games_arent_localized), ((TextView) warning.findViewById(IdResources.message)).getText().toString());
        warning.findViewById(IdResources.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
