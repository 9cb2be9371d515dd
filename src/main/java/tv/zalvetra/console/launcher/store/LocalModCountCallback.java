package tv.zalvetra.console.launcher.store;

import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.content.SearchListener;

class LocalModCountCallback implements SearchListener {
    final DetailsActivity activity;
    
    LocalModCountCallback(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResults(List result, int resultType) {
        // Installed mods (a count above zero) add the keep-data checkbox to the remove dialog; errors leave it out.
        activity.showRemoveDialog(resultType > 0);
    }
    
    @Override
    public void onError(int code, String msg) {
        Log.w(DetailsActivity.logTag, "Error counting local mods for " + activity.packageName + ": " + msg);
        activity.showRemoveDialog(false);
    }
}
