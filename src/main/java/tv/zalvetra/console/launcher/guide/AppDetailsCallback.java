/*
 * Handles the store's answer to a product lookup for the game that opened the guide. A reply with
 * a product builds the app description and buy-now helper; a reply without one, or an error, hides
 * the buy-now button, and some error codes also hide the rating controls.
 */
package tv.zalvetra.console.launcher.guide;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.launcher.store.BuyNowHelper;

class AppDetailsCallback extends BaseCallback<AppDetails> {
    final GuideActivity activity;

    AppDetailsCallback(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppDetails details) {
        // The description must be stored on the activity first, because requestBuyNow reads its
        // identifier and create receives it.
        if (details.product != null) {
            // we got a valid product, we need to refresh the buy now button
            activity.appDescription = details.toAppDescription(activity.fromComponent.getPackageName());
            BuyNowHelper.requestBuyNow(activity.appDescription.getIdentifier(), details.product);
            activity.storeHelper = BuyNowHelper.create(activity, activity.appDescription,
                    (activity));
        } else {
            // Without a product the button fades out over 100 ms and is also disabled, so it
            // cannot be chosen while invisible.
            activity.buyNowView.animate().alpha(0).setDuration(100l).start();
            activity.buyNowView.setEnabled(false);
        }
    }

    @Override
    public void onError(int code, String message, Bundle optionalData) {
        Log.e(GuideActivity.TAG, "Failed to get app details: " + message + " (" + code + ")");
        // Codes -1 and 3005 hide the rating and move focus to the menu if the rate button held it,
        // so focus never rests on a hidden view; 2005 only hides the rating; any other code leaves
        // the rating alone.
        switch (code) {
            case -1:
            case 3005:
                activity.setRatingVisible(View.GONE);
                if (activity.rateButton.hasFocus()) {
                    activity.menuView.requestFocus();
                }
                break;
            case 2005:
                activity.setRatingVisible(View.GONE);
                break;
        }
        // can't get details so hide buy now
        activity.buyNowView.setVisibility(View.INVISIBLE);
    }
}
