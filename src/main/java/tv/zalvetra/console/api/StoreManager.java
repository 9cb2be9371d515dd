/*
 * Keeps one shared StoreManager built on the application context, and wraps every caller's
 * callback in a Request that is tracked in a pending list before the call is forwarded to
 * PurchaseServiceConnection. When a reply comes back, the Request removes itself from the list and
 * passes the result on only if it was not cancelled in the meantime. cancelAll marks every tracked
 * Request and empties the list, so later replies are dropped. All access to the list and to the
 * cancelled flag synchronizes on the list itself.
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends store web requests through {@link PurchaseServiceConnection} for a screen, and lets the
 * screen drop the answers it no longer wants: after {@link #cancelAll()} the callbacks of the
 * requests still out are not called.
 */
public class StoreManager
{
    /**
     * Created by the first getInstance call; every later call returns it and ignores the context
     * it is given.
     */
    private static StoreManager instance;

    private final Context context;
    private final List<Request> pending = new ArrayList<Request>();

    private StoreManager(Context context)
    {
        this.context = context;
    }

    public static synchronized StoreManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept rather than the caller's, so the long-lived
            // singleton does not hold on to a screen.
            instance = new StoreManager(context != null ? context.getApplicationContext() : null);
        }
        return instance;
    }

    /** A {"path": "/api/v1/...", params...} request; the answer is the reply body text. */
    public void request(JSONObject request, ApiCallback callback)
    {
        // Tracked before sending, so a reply that arrives straight away still finds its Request in
        // the list.
        Request r = new Request(callback);
        synchronized (pending)
        {
            pending.add(r);
        }
        PurchaseServiceConnection.getInstance(context).requestPurchases(request, r);
    }

    /** The device info request is sent like any other request. */
    public void requestDeviceInfo(JSONObject deviceInfo, ApiCallback callback)
    {
        request(deviceInfo, callback);
    }

    public void cancelAll()
    {
        synchronized (pending)
        {
            for (Request r : pending)
            {
                // The flag is set before the list is cleared, so replies that arrive later still
                // learn through finish that they must not be passed on.
                r.cancelled = true;
            }
            pending.clear();
        }
    }

    /** Cancels the requests still out and releases the store connection. */
    public void shutdown()
    {
        cancelAll();
        PurchaseServiceConnection.getInstance(context).onReady();
    }

    private class Request implements ResultCallback<Object>
    {
        final ApiCallback callback;
        boolean cancelled;

        Request(ApiCallback callback)
        {
            this.callback = callback;
        }

        private boolean finish()
        {
            synchronized (pending)
            {
                pending.remove(this);
                // Removing a Request that cancelAll already cleared does nothing; the flag alone
                // decides whether the caller hears the answer.
                return !cancelled;
            }
        }

        @Override
        public void onSuccess(Object result)
        {
            if (finish())
            {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(int code, String message, Bundle data)
        {
            if (finish())
            {
                callback.onFailure(code, message, data);
            }
        }

        @Override
        public void onComplete()
        {
            // Only takes the Request off the list; the caller's callback is never called for
            // completion.
            finish();
        }
    }
}
