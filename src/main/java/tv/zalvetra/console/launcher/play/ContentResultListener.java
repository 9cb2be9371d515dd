/*
 * Receives content search results for PlayBucketActivity and hands them to showMods on the UI
 * thread; the count is ignored.
 */
package tv.zalvetra.console.launcher.play;

import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.content.SearchListener;

class ContentResultListener implements SearchListener {
    final PlayBucketActivity activity;

    ContentResultListener(PlayBucketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResults(List results, int count) {
        activity.runOnUiThread(new ResultsRunnable(this, results));
    }

    @Override
    public void onError(int errcode, String message) {
        Log.e(PlayBucketActivity.TAG, "Error loading mods: " + message);
        activity.finish();
    }
}
