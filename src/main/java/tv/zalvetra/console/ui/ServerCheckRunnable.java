/*
 * Runs when the server check's delay expires. If a task is pending, it passes that task's current
 * connected status to onServerResult, then cancels and clears the task. With no task pending it
 * does nothing.
 */
package tv.zalvetra.console.ui;

import android.util.Log;

class ServerCheckRunnable implements Runnable {
	
	final NetworkSettingsFragment fragment;
	
	ServerCheckRunnable(NetworkSettingsFragment fragment) {
		super();
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (null != fragment.checkTask) {
			Log.v("NetworkSettingsFragment", "checkServerResult: " + fragment.checkTask.isConnected());
			fragment.onServerResult(fragment.checkTask.isConnected());
			fragment.checkTask.cancel(true);
			fragment.checkTask = null;
		}
	}
}
