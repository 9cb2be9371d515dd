/*
 * Adapts a callback that expects AppDetails to a request that delivers the raw body as a String.
 * onSuccess parses the body and passes the result on, while onError and onComplete are forwarded
 * as they come.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.store.AppDetails;

/**
 * Turns the reply body of a details request into AppDetails for the callback. A reply that is
 * not JSON is reported as error -1.
 */
class AppDetailsResultCallback implements ResultCallback<String>
{
    private final ResultCallback callback;

    AppDetailsResultCallback(ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result)
    {
        AppDetails details;
        try
        {
            details = AppDetails.fromJson(new JSONObject(result));
        }
        catch (JSONException e)
        {
            // The parser's message and an empty Bundle go with the error, and the early return
            // keeps onSuccess from being called with no details.
            callback.onError(-1, e.getMessage(), new Bundle());
            return;
        }
        callback.onSuccess(details);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData)
    {
        callback.onError(errorCode, errorMessage, optionalData);
    }

    @Override
    public void onComplete()
    {
        callback.onComplete();
    }
}
