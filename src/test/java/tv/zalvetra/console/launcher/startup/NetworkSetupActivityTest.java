/*
 * Checks the network-setup screen: it shows the console's Wi-Fi details and whether the update
 * server answers, and the Y button moves on to Wi-Fi setup. start builds the activity, waits for
 * its background server check on the AsyncTask pool, then moves the main looper's clock ten
 * seconds so the timed verdict is read. The unreachable case points OUYA_SERVER_URL at a local
 * port that was just closed. restoreServer puts the property back to Host.serverUrl after every
 * test, so later tests reach the usual server again.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class NetworkSetupActivityTest {
    @After
    public void restoreServer() {
        System.setProperty("OUYA_SERVER_URL", Host.serverUrl);
    }

    private NetworkSetupActivity start() throws InterruptedException {
        NetworkSetupActivity activity = Robolectric.buildActivity(NetworkSetupActivity.class).setup().get();
        // the server check runs on the task pool; its verdict is read when the 10 s timeout passes
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at least five rounds of 20 ms so the check has been submitted, then until the pool
        // has no running or queued task. It gives up after 3000 rounds, about a minute.
        for (int i = 0; i < 3000 && (i < 5 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        // idleFor advances the looper's virtual clock, so the ten-second timeout fires without ten
        // real seconds passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return activity;
    }

    @Test
    public void showsTheWifiConnectionAndAReachableServer() throws Exception {
        NetworkSetupActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapper).getVisibility());
        // the console's network, from stubs/data/wifi.json
        assertEquals("\"Home\"", ((TextView) activity.findViewById(R.id.network_name)).getText().toString());
        assertEquals(activity.getString(R.string.excellent_signal), ((TextView) activity.findViewById(R.id.signal_strength)).getText().toString());
        assertEquals("192.168.1.23", ((TextView) activity.findViewById(R.id.ip_address)).getText().toString());
        assertEquals("255.255.255.0", ((TextView) activity.findViewById(R.id.subnet_mask)).getText().toString());
        assertEquals("192.168.1.1", ((TextView) activity.findViewById(R.id.router)).getText().toString());
        // The error view stays hidden when the server answered.
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());

        // Y: not on Ethernet, so on to the Wi-Fi setup
        activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_Y, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WifiSetupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reportsTheServerUnreachableWhenNothingAnswers() throws Exception {
        // Binding to port 0 lets the system choose a free port; closing it at once leaves a port
        // nothing listens on, so the connection is refused quickly.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("OUYA_SERVER_URL", "https://127.0.0.1:" + closedPort);

        NetworkSetupActivity activity = start();
        TextView error = (TextView) activity.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.ouya_servers_unreachable_body), error.getText().toString());
    }
}
