/*
 * Handles the OK button of the connection-failure alert by clearing the fragment's scanning flag
 * and showing its content again.
 */
package tv.zalvetra.console.ui;

import android.content.DialogInterface;

class CheckFailureClickListener implements
	DialogInterface.OnClickListener {
	
	final WifiConnectivityChecker checker;
	
	CheckFailureClickListener(WifiConnectivityChecker checker) {
		super();
		
		this.checker = checker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		checker.fragment.scanning = false;
		checker.fragment.showContent();
	}
}
