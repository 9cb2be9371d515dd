package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ManageActivityTest {
    @Test
    public void manageAccountEntryOpensTheAccountScreen() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.findViewById(R.id.manage_account_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ManageAccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
