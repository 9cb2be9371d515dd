/*
 * Waits for a chosen Wi-Fi network, or ethernet, to connect while a progress dialog is shown, then
 * either starts the fragment's scan or reports failure. onPreExecute shows the dialog and
 * registers a ConnectivityChangeReceiver, which sets the shared volatile connected flag.
 * doInBackground checks that flag for up to a minute. onPostExecute dismisses the dialog and
 * unregisters the receiver before acting on the flag. The failure alert's OK button resets the
 * fragment's scanning state and shows its content.
 */
package tv.zalvetra.console.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.util.Log;

import tv.zalvetra.console.util.StringResources;

class WifiConnectivityChecker extends AsyncTask<Void,Void,Void> {
	
	final WifiSetupFragment fragment;
	int networkType;
	Boolean ethernet;
	String networkName;
	BroadcastReceiver connectivityReceiver;
	ProgressDialog progressDialog;
	/**
	 * Null until the receiver sees a connection, and only ever set to true. A null after the wait
	 * therefore means the network never connected or was unavailable.
	 */
	volatile Boolean connected;
	private boolean reconnect;
	Context context;
	
	WifiConnectivityChecker(WifiSetupFragment fragment, Context context, ScanResult scannedNetwork, boolean reconnect) {
		super();
		
		this.fragment = fragment;
		this.context = context;
		// A null scan result means ethernet is being checked, and its name comes from the ethernet
		// string.
		this.ethernet = scannedNetwork == null;
		this.networkType = ethernet ? ConnectivityManager.TYPE_ETHERNET : ConnectivityManager.TYPE_WIFI;
		this.networkName = ethernet ? context.getString(StringResources.ethernet) : scannedNetwork.SSID;
		this.reconnect = reconnect;
	}
	
    @Override
    protected void onPreExecute() {
		super.onPreExecute();
		Log.d("WifiSetupFragment", "CONNECTIVITY CHECKER - PreExecute");
		
		// Display progress popup
		String msg = context.getString(StringResources.wifi_connect_in_progress)
				+ " " + networkName;
		// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		connectivityReceiver = new ConnectivityChangeReceiver(this);
		
		IntentFilter connectionIntent = new IntentFilter();
		connectionIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the UI thread before the background wait starts, so a connection reported
		// during the wait reaches the flag.
		context.registerReceiver(connectivityReceiver, connectionIntent);
    }

	@Override
	protected Void doInBackground(Void... arg0) {
		NetworkInfo connectionInfo = fragment.connectivityManager.getNetworkInfo(networkType);
		
		// An unavailable Wi-Fi network returns at once with connected still null, which
		// onPostExecute treats as failure.
		if (!ethernet && (connectionInfo == null
				|| !connectionInfo.isAvailable())) {
			// Wifi network is not available
			return null;
		}
		
		// One minute: 1 × 60 × 1000 = 60000 ms.
		final long TIMEOUT = 1 * 60 * 1000;
		long startTime = System.currentTimeMillis();
		
		// Wait until the receiver reports a connection or the timeout passes
		while (System.currentTimeMillis() - startTime < TIMEOUT) {
			if (null != connected) {
				Log.d("WifiSetupFragment", "Connection status: " + connected);
				break;
			}
		}
		if (null == connected) {
			Log.d("WifiSetupFragment", "Connection status: timed out");
		}
		
		return null;
	}
	
	protected void showFailure() {
		String msg = fragment.getString(StringResources.wifi_connect_failure)
				+ " " + networkName;
		OuyaAlertBuilder b = new OuyaAlertBuilder(context);
		b.setTitle(StringResources.network_status);
		b.setMessage(msg);
		b.setCancelable(false);
		b.setPositiveButton(StringResources.ok, new CheckFailureClickListener(this));
		b.show();
	}
	
    @Override
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		progressDialog.dismiss();
		// Matches the registration in onPreExecute.
		context.unregisterReceiver(connectivityReceiver);
		
		// Both null and false fall into the failure branch.
		if (null != connected && connected) {
			fragment.scanBlocking(reconnect);
		} else {
			if (!ethernet) {
				// Uncache network configuration
				WifiInfo info = fragment.wifiManager.getConnectionInfo();
				if (info != null) {
					fragment.wifiManager.removeNetwork(info.getNetworkId());
				}
			}
			
			// Give failure message for network connection
			showFailure();
			
			fragment.showContent();
		}
    }
}
