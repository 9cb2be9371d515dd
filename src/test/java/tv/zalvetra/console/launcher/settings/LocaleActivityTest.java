/*
 * Checks the language screen end to end: picking French in the list must make French the first
 * locale of the application's configuration. Once that configuration change reaches the activity,
 * a warning dialog about games that are not localized must appear, and its positive button must
 * finish the activity. The test acts as both the user and the activity manager, so the steps must
 * run in this order: click, check the configuration, deliver the change, then read the dialog.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class LocaleActivityTest {
    @Test
    public void aNewLanguageIsAskedOfTheSystemAndItsChangeIsTold() {
        ActivityController<LocaleActivity> controller = Robolectric.buildActivity(LocaleActivity.class).setup();
        LocaleActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.languages);
        LocaleAdapter adapter = (LocaleAdapter) list.getAdapter();
        // The adapter's order is not assumed. The loop has no upper bound, so it relies on the
        // adapter holding a locale whose language is "fr".
        int french = 0;
        while (!adapter.getLocale(french).getLanguage().equals("fr")) {
            french++;
        }
        // No view is passed. The found index serves as both the position and the id of the clicked
        // item.
        list.performItemClick(null, french, french);
        // the system (ConsoleLocalePicker) makes it the configuration's locale; as the activity manager, the test hands the change on
        assertEquals(adapter.getLocale(french), RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        // configurationChange hands the new configuration to the running activity, and that is
        // what makes it show the warning read below.
        controller.configurationChange();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.some_games_arent_localized), ((TextView) warning.findViewById(IdResources.message)).getText().toString());
        warning.findViewById(IdResources.positive_button).performClick();
        // Draining the main looper lets any work posted by the button's handler run before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
