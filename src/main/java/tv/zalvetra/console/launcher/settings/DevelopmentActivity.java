/*
 * Shows and toggles two ADB debugging settings stored in Settings.Secure: ADB itself under
 * "adb_enabled", and ADB over the network under "adb_port". onResume reads both values into
 * fields, and updateStatus then renders each row's label from them. onItemSelected flips the ADB
 * value and writes it back directly. For the network row, turning it on opens a dialog instead of
 * writing, while turning it off calls onActiveChanged(false). When network ADB is on, updateStatus
 * looks up an IP from DHCP system properties, trying wlan0 and then eth0, and switches network ADB
 * back off with a toast when neither has an address.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.util.SystemProperties;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.widgets.OuyaTextView;

public class DevelopmentActivity extends OuyaActivity implements MenuItemSelectionListener {

    private final static String TAG = DevelopmentActivity.class.getSimpleName();

    private OuyaTextView adbView;
    private OuyaTextView adbNetworkView;
    private OuyaTextView adbNetworkIpView;

    private boolean adbEnabled;
    private boolean adbNetworkEnabled;

    private String enabledLabel;
    private String disabledLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development_settings);

        MenuView menuItems = (MenuView) findViewById(R.id.menu_items);
        adbView = (OuyaTextView) findViewById(R.id.adb);
        adbNetworkView = (OuyaTextView) findViewById(R.id.adb_network);
        adbNetworkIpView = (OuyaTextView) findViewById(R.id.adb_network_ip);

        menuItems.setItemClickedListener(this);
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any non-zero value counts as enabled, and a missing setting defaults to 0, which is
        // disabled.
        adbEnabled = Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0) != 0;
        // Network ADB counts as on only when a positive port is stored, so both the -1 default and
        // the -1 written on disable read as off.
        adbNetworkEnabled = Settings.Secure.getInt(getContentResolver(), "adb_port", -1) > 0;
        // Labels are loaded before the updateStatus calls, which format them into the row text.
        enabledLabel = getString(R.string.development_on);
        disabledLabel = getString(R.string.development_off);
        updateStatus(adbView);
        updateStatus(adbNetworkView);
    }

    @Override
    public void onItemSelected(OuyaTextView item) {
        switch (item.getId()) {
            case R.id.adb:
                // The field is flipped first so the written value and the shown label agree: true
                // writes 1 and false writes 0.
                adbEnabled = !adbEnabled;
                Settings.Secure.putInt(getContentResolver(), "adb_enabled", (!adbEnabled) ? 0 : 1);
                updateStatus(adbView);
                break;
            case R.id.adb_network:
                // Enabling goes through the dialog, while disabling takes effect at once.
                if (!adbNetworkEnabled) {
                    DevelopmentNetworkDialogFragment dialog = new DevelopmentNetworkDialogFragment();
                    dialog.setListener(new DevelopmentActivityListener(this));
                    dialog.show(getFragmentManager(), "dialog");
                } else {
                    onActiveChanged(false);
                }
                break;
        }
    }

    /**
     * Stores the new network state, writes port 5555 when active or -1 when not, and redraws the
     * network row.
     */
    void onActiveChanged(boolean isActive) {
        adbNetworkEnabled = isActive;
        Settings.Secure.putInt(getContentResolver(), "adb_port", (adbNetworkEnabled) ? 5555 : -1);

        // The restart happens only when ADB is already on, so this step never switches on an ADB
        // that was disabled.
        if (adbEnabled) {
            // Restart ADB so it picks up the new port setting.
            Settings.Secure.putInt(getContentResolver(), "adb_enabled", 0);
            Settings.Secure.putInt(getContentResolver(), "adb_enabled", 1);
        }

        updateStatus(adbNetworkView);
    }

    /**
     * Picks the row by view id, so it must be given adbView or adbNetworkView; any other view
     * leaves the screen unchanged.
     */
    private void updateStatus(OuyaTextView view) {
        switch (view.getId()) {
            case R.id.adb:
                adbView.setText(getString(R.string.development_adb, (adbEnabled) ? enabledLabel : disabledLabel));
                break;
            case R.id.adb_network:
                adbNetworkView.setText(getString(R.string.development_adb_network, (adbNetworkEnabled) ? enabledLabel : disabledLabel));
                if (adbNetworkEnabled) {
                    // The Wi-Fi address is used only when its DHCP service property is not
                    // "stopped" and its IP property is non-empty; otherwise eth0 is checked under
                    // the same two rules.
                    String wlan0 = SystemProperties.get("init.svc.dhcpcd_wlan0", "stopped");
                    String ipAddress = SystemProperties.get("dhcp.wlan0.ipaddress", null);
                    if (wlan0.equals("stopped") || (ipAddress == null) || (ipAddress.length() == 0)) {
                        String eth0 = SystemProperties.get("init.svc.dhcpcd_eth0", "stopped");
                        ipAddress = SystemProperties.get("dhcp.eth0.ipaddress", null);
                        if (eth0.equals("stopped") || (ipAddress == null) || (ipAddress.length() == 0)) {
                            ToastUtils.showToastResource(this, R.string.development_adb_network_unavailable);
                            // onActiveChanged(false) writes -1 and calls updateStatus again, which
                            // takes the else branch and hides the IP row; clearing ipAddress keeps
                            // this outer call from showing it again afterwards.
                            onActiveChanged(false);
                            ipAddress = null;
                        }
                    }
                    if (ipAddress != null) {
                        adbNetworkIpView.setVisibility(View.VISIBLE);
                        // The port shown is the same 5555 that onActiveChanged writes.
                        adbNetworkIpView.setText(getString(R.string.development_adb_network_ip, ipAddress, 5555));
                    }
                } else {
                    adbNetworkIpView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
