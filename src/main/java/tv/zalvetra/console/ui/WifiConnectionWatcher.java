/*
 * Polls Wi-Fi state for a NetworkSettingsFragment through its retryHandler. Polling stops when a
 * connection with an SSID appears, when the host pauses, or when five seconds have passed since
 * construction.
 */
package tv.zalvetra.console.ui;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import java.util.List;

class WifiConnectionWatcher implements Runnable {
    final NetworkSettingsFragment host;

    long startTime;

    WifiConnectionWatcher(NetworkSettingsFragment host) {
        this.host = host;
        startTime = SystemClock.elapsedRealtime();
    }

    public void run() {
        try {
            final long time = SystemClock.elapsedRealtime() - startTime;
            final WifiInfo info = host.wm.getConnectionInfo();
            // A paused host ends polling without any callback, since nothing is posted again.
            if (host.paused) {
                return;
            }
            if (time >= 5000L) {
                // Timed out
                host.cancelAndNotify();
                return;
            }
            // Defaults to 1 when the list is null or the call throws, so only a known empty list
            // cancels early.
            int size = 1;
            try {
                List<WifiConfiguration> configs = host.wm.getConfiguredNetworks();
                if (configs != null) {
                    size = configs.size();
                }
            } catch (Exception e) {
            }
            if (info == null || info.getSSID() == null || info.getSSID().equals("")) {
                // Retry at the next interval.
                if (size < 1) {
                    host.cancelAndNotify();
                } else {
                    // With retries 1000 ms apart, the first run at 5000 ms or more after
                    // construction cancels; an exception anywhere in run also ends polling,
                    // silently.
                    host.retryHandler.postDelayed(this, 1000L);
                }
            } else {
                host.updateConnectionState();
            }
        } catch (Exception e) {
        }
    }
}
