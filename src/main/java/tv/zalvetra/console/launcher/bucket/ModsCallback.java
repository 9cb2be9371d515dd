/*
 * Receives mod search results for BucketActivity and hands them to the UI thread through
 * ModsResultRunnable and showMods; an error is logged with the package and closes the activity.
 * The page number is ignored.
 */
package tv.zalvetra.console.launcher.bucket;

import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.content.SearchListener;

class ModsCallback implements SearchListener {
	BucketActivity activity;
	String modPackage;
	
	public ModsCallback(BucketActivity activity, String modPackage) {
		this.activity = activity;
		this.modPackage = modPackage;
	}

	@Override
	public void onResults(List result, int pageNumber) {
		activity.runOnUiThread(new ModsResultRunnable(this, result));
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		Log.e(BucketActivity.TAG, "Error fetching mods for " + modPackage + ": " + errorMessage);
		activity.finish();
	}
}
