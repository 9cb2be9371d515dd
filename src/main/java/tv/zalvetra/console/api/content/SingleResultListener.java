package tv.zalvetra.console.api.content;

import android.util.Log;

import java.util.List;

/**
 * <p>
 * Callback for receiving a single result.
 * </p>
 * 
 */
public abstract class SingleResultListener implements SearchListener {
    @Override
    public final void onResults(List results, int count) {
        // Extra results only log a warning and the first is used. An empty list is reported
        // as an error, since no mod was found.
        if (results.size() != 1) {
            Log.w(OuyaContentManager.TAG, "Only expected 1 result, found "
                    + results.size() + ". Did you mean to use SearchListener instead?");
        }
        if (results.isEmpty()) {
            onError(1, "No mod found");
            return;
        }
        onResult((OuyaMod) results.get(0));
    }

    public abstract void onResult(OuyaMod result);
}
