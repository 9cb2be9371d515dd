// Stand-in for the console's Wi-Fi radio and its link (robolectric.properties installs these shadows): enabling a network joins it as the console does.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import tv.zalvetra.stubs.StubData;

/**
 * The radio leaves its network and tries the enabled one: it joins when the network is in reach and
 * open, or when its key is the password that stubs/data/wifi.json gives it. Joined, the connection
 * info names the network and the Wi-Fi link is connected with the address and gateway of wifi.json;
 * otherwise nothing is joined. The system announces the change afterwards with CONNECTIVITY_ACTION.
 */
@Implements(WifiManager.class)
public class ConsoleWifi extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = null;
        for (WifiConfiguration c : getConfiguredNetworks()) {
            config = c.networkId == netId ? c : config;
        }
        // join runs even when attemptConnect is false, and an unknown netId leaves the network;
        // the platform connects only when attemptConnect is true.
        join(config);
        final Context app = RuntimeEnvironment.getApplication();
        // A plain broadcast posted to the main looper, unlike the platform's sticky
        // CONNECTIVITY_ACTION, so this one is not kept for receivers registered later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        });
        return enabled;
    }

    /** Leaves the network and tries the one config names (Host.install: the one the console was set up on). */
    void join(WifiConfiguration config) {
        ScanResult inReach = null;
        for (ScanResult r : getScanResults()) {
            inReach = config != null && config.SSID.equals("\"" + r.SSID + "\"") ? r : inReach;
        }
        JSONObject network = network(inReach == null ? null : inReach.SSID);
        String key = config == null ? null : config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
        boolean open = inReach != null && !inReach.capabilities.matches(".*(WEP|PSK|EAP).*");
        // The key must equal the quoted password, so an unquoted hex PSK, or a WEP key other than
        // wepKeys[0], never joins.
        boolean joined = open || inReach != null && ("\"" + network.optString("password") + "\"").equals(key);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(config == null ? -1 : config.networkId);
        LinkProperties link = new LinkProperties();
        if (joined) {
            shadowOf(info).setSSID(inReach.SSID);
            shadowOf(info).setBSSID(inReach.BSSID);
            shadowOf(info).setRssi(inReach.level);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            link.setInterfaceName("wlan0");
            link.addLinkAddress(new LinkAddress(network.optString("address")));
            try {
                link.addRoute(new RouteInfo(InetAddress.getByName(network.optString("gateway"))));
            } catch (UnknownHostException e) {
                throw new IllegalStateException("wifi.json gateway", e);
            }
        }
        setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo state = ShadowNetworkInfo.newInstance(joined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, state);
        shadowOf(cm).setActiveNetworkInfo(state);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
    }

    /** The network of stubs/data/wifi.json with this SSID (an empty one when it has none). */
    static JSONObject network(String ssid) {
        JSONArray networks = StubData.json("wifi.json").optJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            if (networks.optJSONObject(i).optString("ssid").equals(ssid)) {
                return networks.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** The active network's link properties, which the launcher reads through the hidden getActiveLinkProperties. */
    @Implements(ConnectivityManager.class)
    public static class Link extends ShadowConnectivityManager {
        @Implementation
        protected LinkProperties getActiveLinkProperties() {
            return getLinkProperties(getActiveNetwork());
        }
    }
}
