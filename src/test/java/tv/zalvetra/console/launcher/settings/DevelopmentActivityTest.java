package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DevelopmentActivityTest {
    @Test
    public void switchesUsbAndNetworkAdb() {
        ShadowSystemProperties.override("init.svc.dhcpcd_wlan0", "running");
        ShadowSystemProperties.override("dhcp.wlan0.ipaddress", "127.0.0.2");
        DevelopmentActivity dev = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        TextView adb = (TextView) dev.findViewById(R.id.adb);
        assertEquals(dev.getString(R.string.development_adb, dev.getString(R.string.development_off)), adb.getText().toString());

        adb.performClick();
        assertEquals(1, Settings.Secure.getInt(dev.getContentResolver(), "adb_enabled", 0));
        assertEquals(dev.getString(R.string.development_adb, dev.getString(R.string.development_on)), adb.getText().toString());

        dev.findViewById(R.id.adb_network).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) dev.getFragmentManager().findFragmentByTag("dialog");
        ((OuyaAlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5555, Settings.Secure.getInt(dev.getContentResolver(), "adb_port", -1));
        TextView ip = (TextView) dev.findViewById(R.id.adb_network_ip);
        assertEquals(View.VISIBLE, ip.getVisibility());
        assertEquals(dev.getString(R.string.development_adb_network_ip, "127.0.0.2", 5555), ip.getText().toString());

        dev.findViewById(R.id.adb_network).performClick();
        assertEquals(-1, Settings.Secure.getInt(dev.getContentResolver(), "adb_port", 0));
        assertEquals(View.INVISIBLE, ip.getVisibility());
    }
}
