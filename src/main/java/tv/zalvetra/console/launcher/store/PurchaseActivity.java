/*
 * Activity launched through a URL to start a store purchase. It reads the "developer" and
 * "product" query parameters from the intent data and passes them to
 * StorePurchaseHelper.buyProductById with a PurchaseActivityCallback. Without intent data it logs
 * an error and finishes.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class PurchaseActivity extends Activity {
	private static final String TAG = PurchaseActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Attempt to retrieve the developer and product query parameters.
		Uri intentUri = getIntent().getData();
		
		if (intentUri == null) {
			Log.e(TAG, "Must launch via URL");
			finish();
		} else {
			String developer = intentUri.getQueryParameter("developer");
			String product = intentUri.getQueryParameter("product");
			
			StorePurchaseHelper helper = new StorePurchaseHelper(this);
			helper.buyProductById(developer, product, 
					new PurchaseActivityCallback(this));
		}
	}
}
