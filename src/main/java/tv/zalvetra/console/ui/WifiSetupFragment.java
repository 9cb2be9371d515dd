/*
 * Wi-Fi setup screen. onResume registers for scan results, switches Wi-Fi on and scans, and each
 * results broadcast rebuilds the list. A click enables a saved network, connects an open one, or
 * asks for a password first, and every connection hides the list and starts a
 * WifiConnectivityChecker. The shared scanning flag keeps the list hidden and blocks rescans while
 * work is pending. onServerReachable takes the result of the server test.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.DrawableResources;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.console.util.LayoutResources;
import tv.zalvetra.console.util.StringResources;

/**
 * Lists the Wi-Fi networks in range (strongest first) and connects to the chosen one, asking for
 * a password when it is secured. Y rescans. After a connection the server is tested; once it is
 * reachable the hosting activity is told it is done.
 */
public class WifiSetupFragment extends OuyaActivityFragment
        implements AdapterView.OnItemClickListener, KeyEventHandler {

    /**
     * Security kinds that securityType derives from the scan capabilities string; connect builds
     * the network configuration according to them.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    ConnectivityManager connectivityManager;
    WifiManager wifiManager;
    /**
     * True from the start of a scan or connection check until showScanResults runs. While it is
     * set, showContent leaves the progress showing and Y does not rescan.
     */
    boolean scanning;
    private LayoutInflater layoutInflater;
    private WifiListAdapter adapter;
    private OuyaActivityListener listener;

    /**
     * Registered only between onResume and onPause, so results that arrive while paused are picked
     * up by the scan that onResume starts.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement OuyaActivityListener, otherwise this cast throws on
        // attach.
        listener = (OuyaActivityListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating the password dialog later; inflater() falls back to the activity's
        // inflater when this is not set.
        layoutInflater = inflater;
        return PseudoLocaleResources.inflate(inflater, LayoutResources.fragment_wifi_setup, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        adapter = new WifiListAdapter(this, this);
        ListView list = (ListView) getView().findViewById(IdResources.wifi_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        ControllerButtonLegend legend = listener.getControllerLegend();
        // The legend shows A, Y and B, but only A and Y are relabelled here.
        legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_B);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, StringResources.wifi_rescan_allcaps);
        // Routes controller keys to handleKey, which consumes only Y.
        listener.setKeyHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on before the scan below. If startScan then fails, scanBlocking
            // shows whatever results the system already has.
            wifiManager.setWifiEnabled(true);
        }
        scanBlocking(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume; unregistering a receiver that is not
        // registered would throw.
        getActivity().unregisterReceiver(scanReceiver);
    }

    LayoutInflater inflater() {
        return layoutInflater != null ? layoutInflater : getActivity().getLayoutInflater();
    }

    /**
     * Hides the list and scans; the list comes back with the results. After a new connection
     * (reconnect) the server is tested as well.
     */
    void scanBlocking(boolean reconnect) {
        scanning = true;
        showProgress();
        if (reconnect) {
            // The server test runs asynchronously alongside the scan.
            new ServerReachabilityTask(this, true).execute();
        }
        // When the scan cannot start, the cached results are shown at once, so the progress does
        // not wait for a broadcast that never comes.
        if (!wifiManager.startScan()) {
            showScanResults();
        }
    }

    private void showScanResults() {
        // One entry per network name, the strongest access point, strongest network first.
        HashMap<String, ScanResult> strongest = new HashMap<String, ScanResult>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Networks with no name are left out, since there is nothing to show or to match
                // against a saved configuration.
                if (result.SSID == null || result.SSID.length() == 0) {
                    continue;
                }
                ScanResult known = strongest.get(result.SSID);
                // Levels are in dBm, so a higher, less negative value is stronger; e.g. of two
                // access points sharing a name at -70 and -50, the -50 one is kept.
                if (known == null || known.level < result.level) {
                    strongest.put(result.SSID, result);
                }
            }
        }
        ArrayList<ScanResult> networks = new ArrayList<ScanResult>(strongest.values());
        Collections.sort(networks, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // Sorts by level in descending order; e.g. -45, -60, -80.
                return b.level - a.level;
            }
        });
        // Clearing before adding replaces the whole list, so networks that vanished drop out.
        adapter.clear();
        adapter.addAll(networks);
        // Cleared before showContent, which would otherwise return early and leave the progress
        // showing.
        scanning = false;
        showContent();
    }

    private void showProgress() {
        View view = getView();
        view.findViewById(IdResources.wifi_progress).setVisibility(View.VISIBLE);
        view.findViewById(IdResources.wifi_list).setVisibility(View.GONE);
        view.findViewById(IdResources.wifi_none_found).setVisibility(View.GONE);
    }

    void showContent() {
        View view = getView();
        // A missing view or an unfinished scan leaves the screen as it is.
        if (view == null || scanning) {
            return;
        }
        // An empty result shows the none-found message instead of the list, and a non-empty list
        // takes focus for controller navigation.
        boolean empty = adapter.isEmpty();
        view.findViewById(IdResources.wifi_progress).setVisibility(View.GONE);
        view.findViewById(IdResources.wifi_list).setVisibility(empty ? View.GONE : View.VISIBLE);
        view.findViewById(IdResources.wifi_none_found).setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            view.findViewById(IdResources.wifi_list).requestFocus();
        }
    }

    /**
     * Result of the server test after a connection: reachable means the network setup is done.
     */
    void onServerReachable(boolean reachable) {
        // When the server is reachable, control passes to the listener's applySystemUiFlags.
        // Otherwise an alert is shown, which is skipped when the fragment no longer has an
        // activity.
        if (reachable) {
            listener.applySystemUiFlags();
        } else if (getActivity() != null) {
            new OuyaAlertBuilder(getActivity())
                    .setTitle(StringResources.network_status)
                    .setMessage(R.string.ouya_servers_unreachable_body)
                    .setPositiveButton(StringResources.ok, null)
                    .show();
        }
    }

    int signalStrengthLabel(ScanResult result) {
        // calculateSignalLevel with 4 levels gives 0 to 3, mapped to the icons from best down; any
        // other value falls to the no-signal icon.
        switch (WifiManager.calculateSignalLevel(result.level, 4)) {
            case 3:
                return DrawableResources.wifi_excellent;
            case 2:
                return DrawableResources.wifi_good;
            case 1:
                return DrawableResources.wifi_poor;
            default:
                return DrawableResources.wifi_none;
        }
    }

    static int securityType(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // The order of the tests matters: WEP first, then PSK, then EAP. E.g.
        // "[WPA2-PSK-CCMP][ESS]" gives PSK, and null or empty capabilities give none.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            // Y is consumed even during a scan, so repeated presses never start a second scan or
            // fall through to the activity.
            if (!scanning) {
                scanBlocking(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ScanResult result = adapter.getItem(position);
        // A saved network is enabled as it is, without asking again for its password.
        WifiConfiguration known = findConfiguration(result);
        if (known != null) {
            wifiManager.enableNetwork(known.networkId, true);
            checkConnection(result);
        } else if (securityType(result) == SECURITY_NONE) {
            // An open network connects straight away with a null password.
            connect(result, null);
        } else {
            // A secured network asks for the password first. connect runs only from the dialog's
            // connect button, with whatever text was typed, an empty string included.
            View passwordView = PseudoLocaleResources.inflate(inflater(), LayoutResources.dialog_wifi_password);
            final EditText passwordEdit = (EditText) passwordView.findViewById(IdResources.password_edit);
            new OuyaAlertBuilder(getActivity())
                    .setTitle(result.SSID)
                    .setCustomView(passwordView)
                    .setPositiveButton(R.string.connect_allcaps, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connect(result, passwordEdit.getText().toString());
                        }
                    })
                    .setNegativeButton(R.string.cancel_allcaps, null)
                    .show();
        }
    }

    private WifiConfiguration findConfiguration(ScanResult result) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            // Saved configurations hold the SSID in double quotes, so the scan name is quoted
            // before comparing; e.g. Home becomes "Home".
            String ssid = "\"" + result.SSID + "\"";
            for (WifiConfiguration config : configs) {
                if (ssid.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private void connect(ScanResult result, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // Uses the same quoting as findConfiguration, so this network is found as saved on a later
        // click.
        config.SSID = "\"" + result.SSID + "\"";
        switch (securityType(result)) {
            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // The password is quoted and stored as key 0, and wepTxKeyIndex makes that the key
                // used for sending.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case SECURITY_PSK:
            case SECURITY_EAP:
                // For these kinds the quoted password is stored as the pre-shared key.
                config.preSharedKey = "\"" + password + "\"";
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        // addNetwork returns the new network id. enableNetwork with true connects to it while
        // disabling the other networks, and saveConfiguration persists the change.
        int networkId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(networkId, true);
        wifiManager.saveConfiguration();
        checkConnection(result);
    }

    private void checkConnection(ScanResult result) {
        // Uses the same progress state as a scan, so Y does nothing until scanning is cleared
        // again.
        scanning = true;
        showProgress();
        new WifiConnectivityChecker(this, getActivity(), result, true).execute();
    }
}
