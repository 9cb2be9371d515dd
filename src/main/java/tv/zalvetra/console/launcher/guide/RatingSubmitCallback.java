/*
 * Handles the server reply to a rating submission. On success it saves promptCount locally and
 * marks the store cache invalid; on failure it shows an error toast and rolls the activity's
 * rating back to previousRating.
 */
package tv.zalvetra.console.launcher.guide;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.store.CacheTicklerService;

class RatingSubmitCallback extends BaseCallback<String> {
    final GuideActivity activity;
    final int promptCount;

    RatingSubmitCallback(GuideActivity activity, int promptCount) {
        this.activity = activity;
        this.promptCount = promptCount;
    }

    @Override
    public void onSuccess(String reference) {
        activity.saveRatingLocally(promptCount);
        CacheTicklerService.markCacheInvalid();
    }

    @Override
    public void onError(int code, String message, Bundle optionalData) {
        Log.e(GuideActivity.TAG, "Error submitting rating: (" + code + ") " + message);
        Toast.makeText(activity, R.string.rate_error, Toast.LENGTH_LONG).show();
        activity.rating = activity.previousRating;
        activity.saveRatingLocally(activity.rating);
        // A restored rating above 0 reloads the stars from AppVersionStore for the caller's
        // package; 0 or less, such as -1, clears them.
        if (activity.rating > 0) {
            AppVersionStore store = new AppVersionStore(activity);
            activity.rateButton.setStars(store.getUserRating(activity.fromComponent.getPackageName()));
        } else {
            activity.rateButton.setStars(null);
        }
    }
}
