/*
 * Builds a read-only device information screen. onCreate gathers the Wi-Fi, Ethernet and Bluetooth
 * hardware addresses and the display metrics, inflates the layout, and fills one TextView per
 * value. The build line comes from clearCurrentActivity and the hardware line from
 * getHardwareInfo. Pressing Y opens EasterEggs only when the easter-egg preference is set, and the
 * submit-logs button is handled by SubmitLogClickListener.
 */
package tv.zalvetra.console.launcher.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.HardwareInfo;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConsoleId;

public class DeviceInfoActivity extends OuyaActivity {

    private TextView consoleIdView;
    private TextView wifiMacView;
    private TextView ethernetMacView;
    private TextView bluetoothMacView;
    private TextView buildNumberView;
    private TextView softwareVersionView;
    private TextView hardwareVersionView;
    private TextView displayMetricsView;

    private ConsoleId consoleInfo;

    /**
     * Fetched at construction time, before onCreate runs, and read once when the console id row is
     * filled.
     */
    public DeviceInfoActivity() {
        consoleInfo = ConsoleId.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String wifiMac = wifiInf.getMacAddress();

        // The interface name comes from a string resource, and getInterfaceMacAddress matches it
        // ignoring case.
        String ethernetMac = getInterfaceMacAddress(getString(R.string.interface_eth0));

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothMac;
        // Devices with no Bluetooth adapter get an empty address row rather than null text.
        if (bluetoothAdapter != null) {
            bluetoothMac = bluetoothAdapter.getAddress();
        } else {
            bluetoothMac = "";
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setContentView(R.layout.activity_device_info);

        consoleIdView = (TextView) findViewById(R.id.console_id_view);
        wifiMacView = (TextView) findViewById(R.id.wifi_mac_view);
        ethernetMacView = (TextView) findViewById(R.id.ethernet_mac_view);
        bluetoothMacView = (TextView) findViewById(R.id.bluetooth_mac_view);
        buildNumberView = (TextView) findViewById(R.id.build_number_view);
        softwareVersionView = (TextView) findViewById(R.id.software_version_view);
        hardwareVersionView = (TextView) findViewById(R.id.hardware_version_view);
        displayMetricsView = (TextView) findViewById(R.id.display_metrics_view);

        consoleIdView.setText(consoleInfo.getConsoleId());
        wifiMacView.setText(wifiMac);
        ethernetMacView.setText(ethernetMac);
        bluetoothMacView.setText(bluetoothMac);
        buildNumberView.setText(clearCurrentActivity());
        // SOFTWARE_VERSION is read from Java system properties, so an unset property yields null.
        softwareVersionView.setText(System.getProperty("SOFTWARE_VERSION"));
        hardwareVersionView.setText(getHardwareInfo());
        // The argument order must match the placeholders in display_info: density, densityDpi,
        // width, height, scaledDensity.
        displayMetricsView.setText(String.format(getString(R.string.display_info),
                                        metrics.density, metrics.densityDpi, metrics.widthPixels,
                                        metrics.heightPixels, metrics.scaledDensity));

        findViewById(R.id.submit_logs_button).setOnClickListener(new SubmitLogClickListener(this));

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_B);
    }

    /**
     * Console devices show getDeviceInfo's build string, and other devices show the app's own
     * version from getOeVersion.
     */
    private String clearCurrentActivity() {
        return ApiSession.getInstance().isConsole() ? getDeviceInfo() : getOeVersion();
    }

    private String getOeVersion() {
        String version = "<unknown>";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "1.2" with versionCode 34 gives "OE 1.2 (34)".
            version = String.format("OE %s (%s)", info.versionName, String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException ex) {
            // If this lookup fails, "<unknown>" is returned.
            Log.wtf("DeviceInfo", "Unable to get package info for self..");
        }
        return version;
    }

    private String getHardwareInfo() {
        HardwareInfo hardwareInfo = ApiSession.getInstance().getHardwareInfo();
        StringBuilder builder = new StringBuilder();

        builder.append(hardwareInfo.getDescription());

        // The unsupported_hardware text is appended right after the description, with no separator
        // added here.
        if (!hardwareInfo.isSupported()) {
            builder.append(getString(R.string.unsupported_hardware));
        }
        return builder.toString();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The preference is re-read on every key-up, so a value changed on the easter-egg screen
        // is seen here without recreating this activity.
        boolean easterEggsEnabled = getEasterEggPreferences().getBoolean(getString(R.string.easter_eggs_enabled), false);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_Y:
                if (easterEggsEnabled) {
                    startActivity(new Intent(DeviceInfoActivity.this, EasterEggs.class));
                }
                break;
            default:
                break;
        }

        // The key is always passed on to the base class, even after Y has started EasterEggs.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Prefers ConfigManager's version and falls back to the BUILD_NUMBER system property,
     * replacing every "-r" with "_r", so "1.0.5-r1" becomes "1.0.5_r1". Returns null when both
     * sources are missing.
     */
    public static String getDeviceInfo() {
        String result = ConfigManager.getOuyaVersion();
        if (result == null) {
            result = System.getProperty("BUILD_NUMBER");
        }
        if (result != null) {
            result = result.replace("-r", "_r");
        }
        return result;
    }

    /**
     * Returns the hardware address of the first interface whose name equals interfaceName ignoring
     * case, or of the first interface listed when interfaceName is null.
     */
    private String getInterfaceMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (interfaceName == null || nif.getName().equalsIgnoreCase(interfaceName)){
                    byte[] buff = nif.getHardwareAddress();
                    // A matching interface with no hardware address yields an empty string, not
                    // the not-available text.
                    if (buff==null) {
                        return "";
                    }

                    StringBuilder sbuilder = new StringBuilder();
                    for (int i = 0; i < buff.length; i++){
                        // Each byte prints as two uppercase hex digits and a colon; a negative
                        // byte such as -85 is formatted unsigned as "AB".
                        sbuilder.append(String.format("%02X:", buff[i]));
                    }
                    if (sbuilder.length() > 0) {
                        // Removes the trailing colon, so six bytes become "AA:BB:CC:DD:EE:FF".
                        sbuilder.deleteCharAt(sbuilder.length() - 1);
                    }
                   return sbuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface name matches or when listing the interfaces throws.
        return  getString(R.string.not_available);
    }
}
