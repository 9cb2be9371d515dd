/*
 * Collects the release notes reply for UpdateNotesTask. The text lands in the shared results
 * array, and the done flag plus notify wake the task's thread, which waits on this object.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResultCallback;

class OeResultCallback implements ResultCallback<String> {

    final String[] results;
    final UpdateNotesTask task;
    /** Set with the notify, so a result that comes before the wait is not missed. */
    boolean done;

    OeResultCallback(UpdateNotesTask task, String[] dataHolder) {
        this.task = task;
        results = dataHolder;
    }

    @Override
    public void onSuccess(String json) {
        try {
            Log.d("GetUpdateNotesTask", "Got OE result: " + json);
            JSONObject obj = new JSONObject(json);
            // A reply that is not JSON or lacks "releaseNotes" leaves results[0] null, which the
            // task later shows as the no-network message.
            results[0] = obj.getString("releaseNotes");
        } catch (JSONException jsex) {
        }
        synchronized (this) {
            done = true;
            notify();
        }
    }

    @Override
    public void onError(int errorCode, String stackTrace, Bundle optionalData) {
        Log.d("GetUpdateNotesTask", "Got OE failure: " + errorCode);
        // Errors also set done, so the waiting thread is released.
        synchronized (this) {
            done = true;
            notify();
        }
    }

    @Override
    public void onComplete() {
        synchronized (this) {
            done = true;
            notify();
        }
    }
}
