package tv.zalvetra.console.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A request in the context of an Activity that creates a RequestHandler and receives Activity results.
 */
abstract class ActivityRequest {

    protected final ApiSession service;

    ActivityRequest(ApiSession service) {
        this.service = service;
    }

    /**
     * Gives the request a chance to perform any necessary setup.
     * @param activity the context to use in the request
     */
    abstract void start(Context activity, Bundle savedInstanceState);

    /**
     * Builds the handler that runs this request's work.
     */
    abstract RequestHandler createHandler();

    /**
     * Returns true when this request handled the given activity result.
     */
    abstract boolean handleActivityResult(int requestCode, int resultCode, Intent i);

}
