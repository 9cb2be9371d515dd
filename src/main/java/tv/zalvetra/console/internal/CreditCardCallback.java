/*
 * Reads a successful answer as the single Parcelable stored under KEY_RESULT.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Result listener whose successful answer carries the CreditCardInfo.
 */
public class CreditCardCallback extends ResultCallbackListener {
    public CreditCardCallback(ResultCallback callback) {
        super(callback);
    }

    @Override
    Object readResult(Bundle result) {
        // The value is returned untyped, so callers cast it; a null Bundle yields null.
        return result != null ? (Object) result.getParcelable(KEY_RESULT) : null;
    }
}
