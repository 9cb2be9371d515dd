package tv.zalvetra.console.launcher.store;

import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.content.au;

class LocalModCountCallback implements au {
    final DetailsActivity activity;
    
    LocalModCountCallback(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResults(List result, int resultType) {
        // Any resultType above zero counts as active, and errors count as inactive.
        activity.onActiveChanged(resultType > 0);
    }
    
    @Override
    public void onError(int code, String msg) {
        Log.w(DetailsActivity.logTag, "Error counting local mods for " + activity.packageName + ": " + msg);
        activity.onActiveChanged(false);
    }
}
