/*
 * Reads a successful answer as the String stored under KEY_RESULT.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Result listener whose successful answer carries a String.
 */
public class ApiResultCallback extends ResultCallbackListener {
    public ApiResultCallback(ResultCallback callback) {
        super(callback);
    }

    @Override
    Object readResult(Bundle result) {
        // A null Bundle or a missing key gives null instead of throwing.
        return result != null ? result.getString(KEY_RESULT) : null;
    }
}
