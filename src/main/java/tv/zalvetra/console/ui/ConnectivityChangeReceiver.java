/*
 * On each connectivity broadcast, sets the checker's connected flag if the checker's network type
 * is both available and connected. Other broadcasts leave the flag as it was. The checker's
 * background loop polls this flag.
 */
package tv.zalvetra.console.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class ConnectivityChangeReceiver extends BroadcastReceiver {
	
	final WifiConnectivityChecker checker;
	
	ConnectivityChangeReceiver(WifiConnectivityChecker checker) {
		super();
		
		this.checker = checker;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo connectionInfo = checker.fragment.connectivityManager
				.getNetworkInfo(checker.networkType);
		if (connectionInfo != null
				&& connectionInfo.isAvailable()
				&& connectionInfo.isConnected()) {
			checker.connected = true;
		}
	}
}
