/*
 * Handles controller keys on the network settings screen and returns true only for keys it
 * consumed. A calls the listener's applySystemUiFlags, but only while showRetry is set. Y opens
 * the system ethernet settings when ethernet is connected; otherwise it calls
 * onActiveChanged(false).
 */
package tv.zalvetra.console.ui;

import android.content.Intent;
import android.view.KeyEvent;

class KeyHandler implements KeyEventHandler {
	
	final NetworkSettingsFragment fragment;
	
	KeyHandler(NetworkSettingsFragment fragment) {
		super();
		
		this.fragment = fragment;
	}

	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
			if (fragment.showRetry) {
				fragment.listener.applySystemUiFlags();
			} else {
				result = false;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			if (fragment.isEthernetConnected()) {
				Intent launch = new Intent("android.settings.ETHERNET_SETTINGS");
				fragment.startActivity(launch);
			} else {
				fragment.listener.onActiveChanged(false);
			}
			break;
		default:
			result = false;
			break;
		}
		
		return result;
	}
}
