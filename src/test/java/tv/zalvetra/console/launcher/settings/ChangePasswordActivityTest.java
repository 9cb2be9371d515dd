package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
public class ChangePasswordActivityTest {
    @Test
    public void sendsTheNewPasswordAndClosesOnOk() {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((TextView) change.findViewById(R.id.password_field)).setText("new-pass");
        change.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog updated = ShadowDialog.getLatestDialog();
        assertEquals(change.getString(R.string.password_updated), ((TextView) updated.findViewById(IdResources.title)).getText().toString());
        updated.findViewById(IdResources.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(change.isFinishing());
    }
}
