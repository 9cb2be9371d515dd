/*
 * Reads the favorite flag from an ordered broadcast's result extras, then sets the activity's
 * favorite button text and re-enables the button.
 */
package tv.zalvetra.console.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tv.zalvetra.console.R;

class FavoriteReceiver extends BroadcastReceiver {
	
	final DetailsActivity activity;

	FavoriteReceiver(DetailsActivity activity) {
		this.activity = activity;
	}

    public void onReceive(Context context, Intent intent) {
    	// Passing true yields an empty Bundle when no extras were set, so the flag then defaults
    	// to false.
    	Bundle resultExtras = getResultExtras(true);
        activity.favorited = resultExtras.getBoolean("favorite", false);
        activity.favoriteButton.setText(activity.favorited ? R.string.details_unfavorite: R.string.details_favorite);
        activity.favoriteButton.setEnabled(true);
    }
}
