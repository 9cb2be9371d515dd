/*
 * Reports the outcome of the agreements page load back to the owning dialog: success marks it
 * loaded, while an error marks it not loaded and logs the code and description.
 */
package tv.zalvetra.console.ui;

import android.util.Log;

class AgreementLoadListener implements WebViewCallback {
	
	final AgreementsDialog owner;
	
	AgreementLoadListener(AgreementsDialog owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onPageLoaded() {
		owner.setLoaded(true);
	}

	@Override
	public void onLoadError(int errorCode, String description) {
		owner.setLoaded(false);
		Log.e("WebViewDialog", "Error loading agreements - " + errorCode + " : " + description);
	}
}
