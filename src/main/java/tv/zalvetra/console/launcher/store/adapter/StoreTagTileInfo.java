/*
 * A tag tile that opens its discover URI by launching an ACTION_VIEW intent from the activity it
 * holds.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

class StoreTagTileInfo extends TagTileInfo {
	
	private Activity mActivity;
	
	public StoreTagTileInfo(Activity activity, Uri shortTagId, String tagName, String tagDescription) {
		super(shortTagId, tagName, tagDescription);
		mActivity = activity;
	}

	/**
	 * This is the (Bundle, Context) form that TileUtil looks up by reflection on restore. The
	 * context must be an Activity, or the cast throws ClassCastException.
	 */
	public StoreTagTileInfo(Bundle info, Context context) {
		super(info, context);
		mActivity = (Activity) context;
	}
	
	@Override
	public void showDiscoverPage(Uri discoverUri) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, discoverUri));
	}
}
