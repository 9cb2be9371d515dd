/*
 * Shows the current ethernet or Wi-Fi connection's type, IP address, subnet mask, DNS, router, MAC
 * and signal, and tests whether the server can be reached. onActivityCreated looks up the system
 * services, builds the broadcast receiver and timeout runnable, runs updateConnectionState, and
 * sets up the controller legend and key handler. After that, connectivity broadcasts (registered
 * in onResume, unregistered in onPause) rerun updateConnectionState. A connected network starts a
 * NetworkCheckTask whose result ServerCheckRunnable reads 10000 ms later, while a failed state
 * reports failure at once; both paths end in onServerResult. The flags hasError, unplugged and
 * connected decide which error and performance views are shown.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

import tv.zalvetra.console.ui.reflection.LinkAddressWrapper;
import tv.zalvetra.console.ui.reflection.LinkPropertiesWrapper;
import tv.zalvetra.console.ui.reflection.NetworkInfoReader;
import tv.zalvetra.console.ui.reflection.RouteInfoWrapper;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.console.util.LayoutResources;
import tv.zalvetra.console.util.NetworkCheckTask;
import tv.zalvetra.console.util.StringResources;

public class NetworkSettingsFragment extends OuyaActivityFragment {

	WifiManager wm;
	Runnable serverTimeout;
	OuyaActivityListener listener;
	BroadcastReceiver connectivityReceiver;
    /**
     * With four levels, calculateSignalLevel returns 0 to 3, which matches the cases in
     * updateSignalStrength.
     */
    final int signalLevelCount = 4;
    ConnectivityManager cm;
	NetworkCheckTask checkTask;
	/**
	 * Set only from the ethernet state on each updateConnectionState call, so a Wi-Fi connection
	 * leaves it false.
	 */
	boolean connected;
	Handler retryHandler;
	/**
	 * Set by the unplugged and unreachable messages and cleared by hideError. While it is set, a
	 * Wi-Fi update keeps the best-performance view hidden.
	 */
	boolean hasError;
    /**
     * When true, A is labelled as retry in the legend, and a Wi-Fi network with no SSID yet hands
     * control back to the listener instead of showing connecting placeholders.
     */
    boolean showRetry;
    WifiConnectionWatcher retryRunnable;
    /**
     * When true, the unplugged-cable message is shown on creation. Resume, the unreachable message
     * and hideError then leave the error view alone.
     */
    boolean unplugged;
    private Handler handler;
	boolean paused;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = null;
    	try {
    		// An inflation error is printed and the method returns a null view.
    		v = inflater.inflate(LayoutResources.fragment_network_settings, container, false);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
        return v;
    }
    
    @Override
    public void onCreate(Bundle b) {
    	super.onCreate(b);
    	
        // Created on the thread running onCreate, so the serverTimeout posts run on that thread's
        // looper.
        handler = new Handler();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (OuyaActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NetworkSetupInterface");
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both managers must exist before updateConnectionState runs. Hiding the wrapper keeps the
		// screen blank until onResume or a server result shows it.
		cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		setContentVisible(false);
		wm = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
		
		// Created before updateConnectionState, whose server check posts serverTimeout.
		connectivityReceiver = new NetworkSettingsReceiver(this);
		serverTimeout = new ServerCheckRunnable(this);
		
		updateConnectionState();
		
		// Y is always visible; A appears, labelled as retry, only when showRetry is set.
		if (showRetry) {
    		listener.getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y);
    		listener.getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, StringResources.retry_connection_allcaps);
    	} else {
    		listener.getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_Y);
    	}
    	
    	// The Y label matches KeyHandler: network settings when ethernet is connected, connect to
    	// network otherwise.
    	if (isEthernetConnected()) {
        	listener.getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, StringResources.network_settings_allcaps);
        } else {
        	listener.getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, StringResources.connect_to_network_allcaps);
        }
    	listener.getControllerLegend().fadeIn();
    	
		listener.setKeyHandler(new KeyHandler(this));
		
		if (unplugged) {
			showEthernetUnplugged();
		}
	}
	
	/**
	 * Ethernet takes priority, and only the ethernet case returns true; Wi-Fi returns false
	 * whether it is connected or still connecting. Each call refreshes connected and the detail
	 * views, and through updateNetworkDetails it may start a server check.
	 */
	final boolean updateConnectionState() {
		WifiInfo info = wm.getConnectionInfo();
		boolean ethernetConnected = isEthernetConnected();
		connected = ethernetConnected;
		if (ethernetConnected) {
			View attributes = getView().findViewById(IdResources.attributes);
			attributes.setVisibility(View.VISIBLE);
			View performance = getView().findViewById(IdResources.best_performance);
			performance.setVisibility(View.GONE);
			
			showEthernetMode();
			
			return true;
		}
		// A null or empty SSID is treated as a Wi-Fi network that is still connecting.
		if (info != null && info.getSSID() != null && !info.getSSID().equals("")) {
			View attributes = getView().findViewById(IdResources.attributes);
			attributes.setVisibility(View.VISIBLE);
			if (!hasError) {
				View performance = getView().findViewById(IdResources.best_performance);
				performance.setVisibility(View.VISIBLE);
			}
			
			showWifiMode();
		} else {
			showWifiConnecting();
		}
		return false;
	}
	
	/**
	 * Stops any pending server check before telling the listener the screen is no longer active.
	 */
	final void cancelAndNotify() {
		cancelServerCheck();
		listener.onActiveChanged(false);
	}
	
	/**
	 * updateNetworkDetails(true) hides the Wi-Fi-only rows and reads the MAC from eth0.
	 */
	private void showEthernetMode() {
		listener.getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, StringResources.network_settings_allcaps);
		
		TextView connectionType = (TextView)getView().findViewById(IdResources.connection_type);
		connectionType.setText(StringResources.ethernet_allcaps);
		
		updateNetworkDetails(true);
	}
	
	private void showWifiMode() {
		listener.getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, StringResources.connect_to_network_allcaps);
		
		TextView connectionType = (TextView)getView().findViewById(IdResources.connection_type);
		connectionType.setText(StringResources.wifi_allcaps);
		
		updateNetworkDetails(false);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the wrapper's layout space while it is hidden.
	 */
	protected void setContentVisible(boolean visible) {
		Log.v("NetworkSettingsFragment", "Setting content visible: " + visible);
    	int visibility = visible ? View.VISIBLE : View.INVISIBLE;
    	
    	getView().findViewById(IdResources.wrapper).setVisibility(visibility);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancelling first stops serverTimeout from firing after pause. The unregister matches the
		// registration in onResume, and unregistering a receiver that is not registered throws.
		markPaused();
		
		cancelServerCheck();
		getActivity().unregisterReceiver(connectivityReceiver);
	}
	
	/**
	 * With a retry on offer, the screen hands back to the listener instead of showing connecting
	 * placeholders.
	 */
	private void showWifiConnecting() {
		if (showRetry) {
			cancelServerCheck();
			listener.onActiveChanged(false);
			return;
		}
		
		TextView connectionType = (TextView)getView().findViewById(IdResources.connection_type);
		connectionType.setText(StringResources.wifi_allcaps);
		
		getView().findViewById(IdResources.display_network_name).setVisibility(View.VISIBLE);
		getView().findViewById(IdResources.display_signal_strength).setVisibility(View.VISIBLE);
		
		// Every detail field shows the connecting text until a later broadcast fills in real
		// values.
		TextView value = (TextView)getView().findViewById(IdResources.subnet_mask);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.ip_address);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.router);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.network_name);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.signal_strength);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.dns);
		value.setText(StringResources.connecting);
		value = (TextView)getView().findViewById(IdResources.mac_address);
		value.setText(StringResources.connecting);
		
		// The handler and watcher are created once and reused. Removing any earlier post before
		// posting with zero delay keeps at most one watcher run queued.
		if (null == retryHandler) {
			retryHandler = new Handler();
		}
		if (null == retryRunnable) {
			retryRunnable = new WifiConnectionWatcher(this);
		}
		cancelRetry();
		retryHandler.postDelayed(retryRunnable, 0);
	}
	
	private void cancelRetry() {
		if (null != retryHandler && null != retryRunnable) {
			retryHandler.removeCallbacks(retryRunnable);
		}
	}
	
	private void markPaused() {
		paused = true;
	}
	
	/**
	 * Any earlier task and timeout are cancelled first, so only one check and one 10000 ms timeout
	 * are pending. ServerCheckRunnable reads the task's status when the timeout fires rather than
	 * waiting for the task to finish.
	 */
	private void startServerCheck() {
		Log.v("NetworkSettingsFragment", "Starting server connection test");
		cancelServerCheck();
		checkTask = new NetworkCheckTask();
		checkTask.execute(new Void[0]);
		handler.postDelayed(serverTimeout, 10000);
	}
	
	/**
	 * Can be called with no check pending: a null task is skipped, and removing a callback that
	 * was never posted does nothing.
	 */
	private void cancelServerCheck() {
		if (null != checkTask) {
			checkTask.cancel(true);
			checkTask = null;
		}
		handler.removeCallbacks(serverTimeout);
	}
	
    private void showContent() {
    	setContentVisible(true);
    }
    
    /**
     * A null NetworkInfo counts as not connected.
     */
    final boolean isEthernetConnected() {
    	NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		
		return null != info && info.isConnected();
    }
    
    /**
     * Builds a DhcpInfo from the link properties: the first non-loopback IPv4 address with its
     * prefix as the netmask, the first two such DNS servers, and the gateway of the last IPv4
     * route. Fields with no match stay 0, which displays as 0.0.0.0.
     */
    private DhcpInfo readDhcpInfo() {
    	DhcpInfo result = new DhcpInfo();
    	LinkPropertiesWrapper propertiesWrapper = NetworkInfoReader.getLinkProperties(cm);
    	for (LinkAddressWrapper addressWrapper : (Collection<LinkAddressWrapper>) propertiesWrapper.getLinkAddresses()) {
    		InetAddress address = addressWrapper.getAddress();
    		if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
    			result.ipAddress = addressToInt(address);
    			result.netmask = netmaskFromPrefix(addressWrapper.getNetworkPrefixLength());
    			break;
    		}
    	}
    	
    	for (InetAddress dns : (Collection<InetAddress>) propertiesWrapper.getDnses()) {
    		if (!dns.isLoopbackAddress() && dns instanceof Inet4Address) {
    			// dns1 is filled first and dns2 second; the loop stops once both are set.
    			if (0 == result.dns1) {
    				result.dns1 = addressToInt(dns);
    			} else if (0 == result.dns2) {
    				result.dns2 = addressToInt(dns);
    				break;
    			}
    		}
    	}
    	
    	// The last route's IPv4 gateway wins
    	for (Object route : propertiesWrapper.getRoutes()) {
    		InetAddress gateway = ((RouteInfoWrapper) route).getGateway();
    		if (gateway instanceof Inet4Address) {
    			result.gateway = addressToInt(gateway);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * For example, prefix 24 sets bits 0 to 23, giving 0x00FFFFFF, which intToAddress shows as
     * 255.255.255.0. Prefix 32 sets every bit (-1), giving 255.255.255.255.
     */
    private static int netmaskFromPrefix(int prefix) {
    	int output = 0;
    	// Low byte first (as intToAddress reads it): the prefix bits are the low bits.
    	for (int i = 0; i < prefix; i++) {
    		output |= 1 << i;
    	}
    	return output;
    }
    
	/**
	 * May start or fail a server check first, then writes DNS, mask, IP and router from
	 * readDhcpInfo. Ethernet hides the network name and signal rows and shows the eth0 MAC; Wi-Fi
	 * shows them with the current RSSI, SSID and MAC.
	 */
	private void updateNetworkDetails(boolean ethernet) {
    	TextView value;
    	
    	checkNetworkConnectivity();
    	
    	DhcpInfo info = readDhcpInfo();
    	
		value = (TextView)getView().findViewById(IdResources.dns);
		// InetAddress.toString puts a slash before the address when no host name is set, so the
		// slash is stripped for display.
		value.setText(intToAddress(info.dns1).toString().replace("/", ""));
		
		value = (TextView)getView().findViewById(IdResources.subnet_mask);
		value.setText(intToAddress(info.netmask).toString().replace("/", ""));
		
		value = (TextView)getView().findViewById(IdResources.ip_address);
		value.setText(intToAddress(info.ipAddress).toString().replace("/", ""));
		
		value = (TextView)getView().findViewById(IdResources.router);
		value.setText(intToAddress(info.gateway).toString().replace("/", ""));
		
		if (ethernet) {
			getView().findViewById(IdResources.display_network_name).setVisibility(View.GONE);
			getView().findViewById(IdResources.display_signal_strength).setVisibility(View.GONE);
			
			value = (TextView)getView().findViewById(IdResources.mac_address);
			value.setText(readMacAddress());
		} else {
			getView().findViewById(IdResources.display_network_name).setVisibility(View.VISIBLE);
			getView().findViewById(IdResources.display_signal_strength).setVisibility(View.VISIBLE);
			
			updateSignalStrength(wm.getConnectionInfo().getRssi());
			value = (TextView)getView().findViewById(IdResources.network_name);
			value.setText(wm.getConnectionInfo().getSSID());
			WifiInfo wifiInfo = wm.getConnectionInfo();
			// The MAC row keeps its previous text when WifiInfo or its MAC is null.
			if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
				value = (TextView)getView().findViewById(IdResources.mac_address);
				value.setText(wifiInfo.getMacAddress());
			}
		}
	}

	/**
	 * Place 0 is the low byte: for 0x04030201, place 0 gives 0x01 and place 3 gives 0x04.
	 */
	private static byte byteOfAddress(int address, int place) {
		return (byte)(address >> 8 * place);
	}
	
	/**
	 * Writes the low byte first, so 0x04030201 becomes 1.2.3.4. getByAddress rejects only arrays
	 * of illegal length, so with four bytes the catch does not run.
	 */
	private static InetAddress intToAddress(int address) {
		byte[] addr = new byte[4];
		for (int i=0; i<addr.length; i++) {
			addr[i] = byteOfAddress(address, i);
		}
		InetAddress output = null;
		try {
			output = InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
		}
		return output;
	}
	
	private static int addressToInt(InetAddress address) {
		byte[] data = address.getAddress();
		int output = 0;
		for (int i=0; i<data.length; i++) {
			output |= (data[i] << i * 8) & (0xFF << i * 8);
		}
		return output;
	}
	
	/**
	 * Reads the whole file as text in 1024-character chunks until read returns -1.
	 */
	private static String readFile(String filename) throws IOException {
		StringBuilder builder = new StringBuilder(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		char[] buffer = new char[1024];
		int count;
		while(-1 != (count = reader.read(buffer))) {
			builder.append(String.valueOf(buffer, 0, count));
		}
		reader.close();
		return builder.toString();
	}

	private String readMacAddress() {
		String output = null;
		try {
			// Keeps the first 17 characters of the file. On an IOException the trace is printed
			// and null is returned.
			output = readFile("/sys/class/net/eth0/address").substring(0, 17);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Dropping, blocked, failed or suspended states report failure at once, and CONNECTED or
	 * VERIFYING_POOR_LINK start a server check. Any other state, or no active network at all,
	 * changes nothing.
	 */
	private void checkNetworkConnectivity() {
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (null != info) {
			NetworkInfo.DetailedState state = info.getDetailedState();
			Log.v("NetworkSettingsFragment", "checkNetworkConnectivity: " + state);
	    	switch(state) {
	    	case DISCONNECTING:
	    	case DISCONNECTED:
	    	case BLOCKED:
	    	case FAILED:
	    	case SUSPENDED:
	    		onServerResult(false);
	    		break;
	    	case CONNECTED:
	    	case VERIFYING_POOR_LINK:
	    		startServerCheck();
	    		break;
	    	default:
	    		break;
	    	}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume to match the unregister in onPause. The error view is hidden
		// unless the unplugged message must stay.
		IntentFilter connectionIntent = new IntentFilter();
		connectionIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(connectivityReceiver, connectionIntent);
		if (!unplugged) {
			View error = getView().findViewById(IdResources.error);
			error.setVisibility(View.INVISIBLE);
		}
		showContent();
	}
	
	void updateSignalStrength(int signalStrength) {
        int signalLevel = WifiManager.calculateSignalLevel(signalStrength, signalLevelCount);
        TextView signalDisplay = (TextView)getView().findViewById(IdResources.signal_strength);
        switch (signalLevel) {
        case 0:
        	signalDisplay.setText(StringResources.no_signal);
        	break;
        case 1:
        	signalDisplay.setText(StringResources.poor_signal);
        	break;
        case 2:
        	signalDisplay.setText(StringResources.good_signal);
        	break;
        case 3:
        	signalDisplay.setText(StringResources.excellent_signal);
        	break;
    	// Not reached with four levels; any other value displays as no signal.
    	default:
        	signalDisplay.setText(StringResources.no_signal);
    		break;
        }
	}
	
	/**
	 * Sets hasError so later Wi-Fi updates keep the performance hint hidden. The hint is hidden
	 * immediately only when ethernet is not connected.
	 */
	private void showEthernetUnplugged() {
		hasError = true;
		if (!connected) {
			View performance = getView().findViewById(IdResources.best_performance);
			performance.setVisibility(View.GONE);
		}
		TextView error = (TextView)getView().findViewById(IdResources.error);
		error.setText(StringResources.unplug_ethernet_cable);
		error.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When unplugged is set, the cable message stays in the error view instead of the unreachable
	 * text.
	 */
	protected void showServerUnreachable() {
		hasError = true;
		if (!connected) {
			View performance = getView().findViewById(IdResources.best_performance);
			performance.setVisibility(View.GONE);
		}
		if (!unplugged) {
			TextView error = (TextView)getView().findViewById(IdResources.error);
			error.setText(StringResources.ouya_servers_unreachable_body);
			error.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears hasError, but the error view stays when the unplugged message is showing.
	 */
	protected void hideError() {
		hasError = false;
		if (!unplugged) {
			TextView error = (TextView)getView().findViewById(IdResources.error);
			error.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The content becomes visible either way: false shows the unreachable message, and true clears
	 * any error.
	 */
	protected void onServerResult(Boolean result) {
		if (!result) {
			setContentVisible(true);
			showServerUnreachable();
		} else {
			hideError();
			setContentVisible(true);
		}
	}
}
