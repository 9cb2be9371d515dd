/*
 * Reads a successful answer as the Parcelable list stored under KEY_RESULT.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Result listener whose successful answer carries the ArrayList of AppDescription.
 */
public class AppsListCallback extends ResultCallbackListener {
    public AppsListCallback(ResultCallback callback) {
        super(callback);
    }

    @Override
    Object readResult(Bundle result) {
        // A null Bundle or a missing key yields null, never an empty list.
        return result != null ? result.getParcelableArrayList(KEY_RESULT) : null;
    }
}
