/*
 * Reacts to connectivity broadcasts: when the network is reported up, it shows or hides the rating
 * and buy-now controls by isOuyaGame and starts the requests that need the network.
 */
package tv.zalvetra.console.launcher.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

class ConnectivityReceiver extends BroadcastReceiver {
    final GuideActivity activity;

    ConnectivityReceiver(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Counts as connected unless EXTRA_NO_CONNECTIVITY is present and true; an intent
            // without the extra counts as connected.
            boolean tellAboutRating = !intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY) || !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (tellAboutRating) {
                activity.setRatingVisible(activity.isOuyaGame ? View.VISIBLE : View.GONE);
                activity.buyNowView.setVisibility(activity.isOuyaGame ? View.VISIBLE : View.INVISIBLE);
                // These games get a product lookup answered by AppDetailsCallback plus
                // submitSurvey; others only call postSurveyWhenIdle.
                if (activity.isOuyaGame) {
                    activity.apiClient.fetchProduct(activity.fromComponent.getPackageName(), new AppDetailsCallback(activity));
                    activity.submitSurvey();
                } else {
                    activity.postSurveyWhenIdle();
                }
            }
        }
    }
}
