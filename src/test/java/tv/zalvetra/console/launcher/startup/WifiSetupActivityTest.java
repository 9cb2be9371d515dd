/*
 * Checks that the Wi-Fi setup screen fills its list from scan results when the scan-results
 * broadcast arrives. Networks sharing a name merge into one row, ordered by signal strength.
 * Choosing an open network must save a configuration and connect at once. The screen must then
 * finish once the connection and the server check have succeeded.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class WifiSetupActivityTest {
    @Test
    public void listsNetworksStrongestFirstAndJoinsAnOpenOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Three results, two named Cafe: the list must show two rows, so results are grouped by
        // SSID. Home at -40 dBm is stronger than either Cafe (-60, -80) and comes first. Only Home
        // has a WPA2 capability string, so only its row shows the security marker.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -60, 2462)));
        WifiSetupActivity activity = Robolectric.buildActivity(WifiSetupActivity.class).setup().get();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.wifi_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Home", ((TextView) first.findViewById(R.id.ssid)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.security).getVisibility());

        // the open network joins at once; the network comes up, then the server is checked
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(shadowOf(wm).wasConfigurationSaved());
        assertEquals("\"Cafe\"", wm.getConnectionInfo().getSSID());
        // The connection and server check complete asynchronously, so this polls up to 3000 times,
        // 20 ms apart, until the activity finishes.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }
}
