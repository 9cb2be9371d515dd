/*
 * Bridges the Binder result listener to the public ResultCallback. Subclasses only decide how a
 * success Bundle becomes the payload; error and cancel handling are shared here.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Hands a service's answer on to a ResultCallback: errors as they come, a cancel as onComplete,
 * and a success as the payload that the subclass reads from the result Bundle.
 */
abstract class ResultCallbackListener extends ResultListenerStub {
    /**
     * Package-visible so subclasses and same-package code can reach the callback they were built
     * with.
     */
    final ResultCallback callback;

    ResultCallbackListener(ResultCallback callback) {
        this.callback = callback;
    }

    /** The payload of a successful answer; result may be null. */
    abstract Object readResult(Bundle result);

    @Override
    public void onSuccess(Bundle result) {
        if (result != null) {
            // Gives the Bundle this library's class loader before readResult runs, so Parcelable
            // payloads such as UserInfo can be unmarshalled from it.
            result.setClassLoader(getClass().getClassLoader());
        }
        callback.onSuccess(readResult(result));
    }

    @Override
    public void onError(int code, String message, Bundle data) {
        // A missing error Bundle is replaced by an empty one, so the callback never receives null
        // data.
        callback.onError(code, message, data != null ? data : new Bundle());
    }

    @Override
    public void onCancel() {
        // A cancel reaches the callback only as onComplete, with no result or error.
        callback.onComplete();
    }
}
