package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.zalvetra.console.R;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DeviceInfoActivityTest {
    @Test
    public void showsTheConsoleAndSubmitsLogs() {
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("ZV1000000042", ((TextView) info.findViewById(R.id.console_id_view)).getText().toString());
        assertEquals(DeviceInfoActivity.getDeviceInfo(), ((TextView) info.findViewById(R.id.build_number_view)).getText().toString());

        info.findViewById(R.id.submit_logs_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment code = (DialogFragment) info.getFragmentManager().findFragmentByTag("submitLogDialog");
        ((TextView) code.getDialog().findViewById(R.id.code_entry)).setText("submit");
        code.getDialog().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Host.users.logUploads());
        assertEquals(info.getString(R.string.logs_uploaded), ShadowToast.getTextOfLatestToast());
    }
}
