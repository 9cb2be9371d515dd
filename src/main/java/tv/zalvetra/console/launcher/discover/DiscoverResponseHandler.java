/*
 * Handles the playlist request made by DiscoverActivity. On success it passes the JSON, the
 * content rating and DiscoverPresenter to CacheTicklerService.visitDiscoverPage. On error it shows
 * the message in a toast and closes the activity.
 */
package tv.zalvetra.console.launcher.discover;

import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.CacheTicklerService;

class DiscoverResponseHandler extends BaseCallback<JSONObject> {
    final DiscoverActivity activity;

    DiscoverResponseHandler(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        CacheTicklerService.visitDiscoverPage(activity, result, activity.storeData, activity.presenter);
    }

    @Override
    public void onError(int code, String message, Bundle bundle) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
