/*
 * Turns a successful answer into a null payload, whatever the Bundle holds.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Result listener whose successful answer carries nothing (Void).
 */
public class UserInfoResultCallback extends ResultCallbackListener {
    public UserInfoResultCallback(ResultCallback callback) {
        super(callback);
    }

    @Override
    Object readResult(Bundle result) {
        // The Bundle is ignored, so any data in it never reaches the callback.
        return null;
    }
}
