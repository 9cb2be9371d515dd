package tv.zalvetra.console.api;

import android.os.Bundle;

/**
 * Defines the set of callbacks invoked during the lifecycle of a request. For example, {@link #onSuccess(Object)} is
 * invoked when the request completed successfully and this callback can provide result data.
 * 
 */
public interface ResultCallback<T>
{

    /**
     * Request succeeded with a result
     * 
     * @param result the result of the request
     */
    void onSuccess(T result);

    /**
     * Indicates a request completed with an error
     * 
     * @param errorCode code representing the error
     * @param errorMessage message describing the error
     * @param optionalData additional data to include with error
     */
    void onError(int errorCode, String errorMessage, Bundle optionalData);

    /**
     * Indicates that a request has completed
     */
    void onComplete();
}
