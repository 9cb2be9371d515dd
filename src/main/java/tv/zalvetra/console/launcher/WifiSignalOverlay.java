/*
 * Debug overlay that writes the current Wi-Fi supplicant state and a signal level into a small
 * text view pinned to the top-right of the given layout. The view is created only when the Wi-Fi
 * status display config is on and a WifiManager is available. Otherwise both fields stay null and
 * every tick does nothing. Each tick re-reads the connection info.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.zalvetra.console.util.ConfigManager;

/**
 * Displays an overlay of the Wifi signal quality.
 */
class WifiSignalOverlay implements Tickable {
   private TextView signalText = null;
   private WifiManager wifiManager = null;

   public WifiSignalOverlay(Activity activity, FrameLayout layout, int leftMargin, int topMargin) {
      if (ConfigManager.isWifiStatusDisplayEnabled()) {
         wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
         if (wifiManager != null) {
            signalText = new TextView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT);
            signalText.setLayoutParams(params);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            // leftMargin is used for both horizontal sides and topMargin for both vertical sides;
            // with top-right gravity, the right and top margins set the inset.
            params.setMargins(leftMargin, topMargin, leftMargin, topMargin);
            signalText.setTextSize(10.0f);
            layout.addView(signalText);

            // Fills the text once so the view is not blank until the first tick.
            updateSignalText();
         }
      }
   }

   public void tick() {
      updateSignalText();
   }

   private void updateSignalText() {
      if (wifiManager != null) {
         SupplicantState state =
               wifiManager.getConnectionInfo().getSupplicantState();
         int signalStrength = WifiManager.calculateSignalLevel(
               wifiManager.getConnectionInfo().getRssi(), 8);
         signalText.setText("Wifi: " + state.toString()
               + ", Strength (0-8): " + signalStrength);
      }
   }
}
