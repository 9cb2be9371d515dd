/*
 * Either onSuccess gets the result object, or onFailure gets a code, a message and extra data.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

/**
 * Result of a {@link StoreManager} request.
 */
public interface ApiCallback
{
    void onSuccess(Object result);

    void onFailure(int code, String message, Bundle data);
}
