/*
 * Reruns the fragment's updateConnectionState on each connectivity broadcast; the fragment
 * registers it in onResume and unregisters it in onPause.
 */
package tv.zalvetra.console.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NetworkSettingsReceiver extends BroadcastReceiver {
	
	final NetworkSettingsFragment fragment;
	
	NetworkSettingsReceiver(NetworkSettingsFragment fragment) {
		super();
		
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("NetworkSettingsFragment", "ConnectivityChange broadcast");
		fragment.updateConnectionState();
	}
}
