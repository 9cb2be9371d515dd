/*
 * Keeps one process-wide binding to the store service and runs request Runnables over it. Each
 * public request method builds a Runnable and passes it to runWhenConnected, which binds through
 * ensureBound and then either runs the request at once or queues it until onServiceConnected
 * delivers the binder and drains the queue in arrival order. The service field and the binding
 * flag are shared state: service non-null means connected, and binding true means a bind is in
 * flight or held. onReady or a disconnect clears both, so the next request binds again.
 */
package tv.zalvetra.console.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.internal.IapService;
import tv.zalvetra.console.internal.IapServiceProxy;

public class PurchaseServiceConnection
    implements ServiceConnection
{

    private static PurchaseServiceConnection instance = null;
    IapService service;

    private Context context;
    private boolean binding;

    private List<Runnable> pendingRequests = new ArrayList<Runnable>();

    protected PurchaseServiceConnection(Context context)
    {
        attachContext(context);
    }
    
    /**
     * Creates the shared instance on the first call; later calls replace its context only while it
     * is not connected, so a live binding keeps the context it was bound with.
     */
    public static PurchaseServiceConnection getInstance(Context context)
    {
    	synchronized(PurchaseServiceConnection.class) {
	        if(instance == null) {
	            instance = new PurchaseServiceConnection(context);
	        } else if (!instance.isConnected()) {
	            instance.attachContext(context);
	        }
    	}
        return instance;
    }

    /**
     * Keeps the application context of c rather than c itself, and does nothing while connected;
     * null clears the context, after which ensureBound makes no bind attempt.
     */
    public void attachContext(Context c) {
        if (!isConnected()) {
            if (c == null) {
                context = null;
            } else {
                context = c.getApplicationContext();
            }
        }
    }

    /**
     * Releases the binding when a screen or service is done with the store; the next request
     * binds again.
     */
    public void onReady() {
        // Locks on the class, as getInstance does, so a release cannot interleave with instance
        // creation or context replacement.
        synchronized (PurchaseServiceConnection.class) {
            if (binding && context != null) {
                context.unbindService(this);
            }
            service = null;
            binding = false;
        }
    }

    public void finalize()
    {
        // Clears the shared instance only if it still points here, then unbinds if a service is
        // held.
        if(instance == this) {
            instance = null;
        }
        if(service != null)
        {
            context.unbindService(this);
            service = null;
            binding = false;
        }
    }

    public boolean isConnected()
    {
        return service != null;
    }

    //service functions that wrap the connection
    public void requestStatus(String user, ResultCallback callback)
    {
        // A null user fails here, before anything is bound or queued.
        if (user == null) {
            throw new RuntimeException("null uuid specified");
        }
        runWhenConnected(new FetchUsernameRequest(this, user, callback));
    }
    
    public void requestPurchases(JSONObject user, ResultCallback callback)
    {
        requestPurchasesFiltered(user, true, callback);
    }
    
    public void requestPurchasesFiltered(JSONObject user, boolean filterProducts, ResultCallback callback)
    {
        runWhenConnected(new GenericRequest(this, user, filterProducts, callback));
    }
    
    public void queryPurchaseInfo(JSONObject user, JSONObject purchasable, ResultCallback callback)
    {
        runWhenConnected(new PutRequest(this, user, purchasable, callback));
    }
    
    public void consumeItem(JSONObject user, JSONObject token, ResultCallback callback)
    {
        runWhenConnected(new PutObjectRequest(this, user, token, callback));
    }
    
    public void submitReceipt(JSONObject user, JSONObject purchasable, ResultCallback callback)
    {
        runWhenConnected(new DeleteRequest(this, user, purchasable, callback));
    }
    
    public void saveUserInfo( UserInfo user, boolean saveCcInfo, ResultCallback callback )
    {
        runWhenConnected(new ConsoleRegistrationWithInfoRequest(this, user, saveCcInfo, callback));
    }
    
    public void fetchAllReceipts(ResultCallback callback)
    {
        runWhenConnected(new FetchDeveloperAppsRequest(this, callback));
    }
    
    public void fetchReceipt(String identifier, ResultCallback callback)
    {
        runWhenConnected(new EmailResendRequest(this, identifier, callback));
    }
    
    public void fetchSubscriptions(ResultCallback callback)
    {
        runWhenConnected(new ConsoleRegistrationRequest(this, callback));
    }
    
    public void updateUser(UserInfo user, ResultCallback callback)
    {
        runWhenConnected(new UserInfoUpdateRequest(this, user, callback));
    }
    
    public void restorePurchases(ResultCallback callback)
    {
        runWhenConnected(new CachedUserInfoRequest(this, callback));
    }
    
    /**
     * Gets the store's details of an app (by package or version uuid) as AppDetails, from
     * /api/v1/details.
     */
    public void fetchProduct(String product, ResultCallback callback)
    {
        // The request object carries the endpoint path and the app key; results pass through
        // AppDetailsResultCallback before they reach the caller's callback.
        JSONObject request = new JSONObject();
        try {
            request.put("path", "/api/v1/details");
            request.put("app", product);
        } catch (JSONException e) {
            // put with a String key and value does not throw here
        }
        runWhenConnected(new GenericRequest(this, request, true, new AppDetailsResultCallback(callback)));
    }

    public void getSystemMessage(String id, ResultCallback callback)
    {
        runWhenConnected(new SystemMessageRequest(this, id, callback));
    }

    /**
     * Sends the answers to an agreement as an object PUT to /api/v1/agreements/&lt;id&gt;.
     */
    public void updateAgreement(String agreementId, JSONObject responses, ResultCallback callback)
    {
        JSONObject request = new JSONObject();
        try {
            request.put("path", "/api/v1/agreements/" + agreementId);
        } catch (JSONException e) {
            // put with a String key and value does not throw here
        }
        // Reuses consumeItem, so the agreement goes out as the same object request type, with the
        // path object as its first argument.
        consumeItem(request, responses, callback);
    }
    
    public void checkProduct(String product, ResultCallback callback)
    {
        runWhenConnected(new LauncherReceiptsRequest(this, product, callback));
    }
    
    public void purchase( String applicationId, Product product, Purchasable purchasable, ResultCallback callback )
    {
        runWhenConnected(new LauncherPurchaseRequest(this, applicationId, product, purchasable, callback));
    }
    
    public void verifyPurchase(String payload, Purchasable purchasable, ResultCallback callback)
    {
        runWhenConnected(new DeveloperPurchaseRequest(this, payload, purchasable, callback));
    }
    
    /**
     * ensureBound runs first, so a bind is started or already under way whenever a context is
     * attached; with no context nothing binds and the request waits in the queue.
     */
    private void runWhenConnected(Runnable r)
    {
        ensureBound();
        if (service != null )
        {
           r.run();
        }
        else
        {
           pendingRequests.add(r);
        }
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder boundService)
    {
        if(boundService != null)
        {
            Log.d("inAppPurchase", "Successfully bound to IapService");
            service = IapServiceProxy.asInterface(boundService);
            
            // Queued requests run in the order they were added, on the thread delivering this
            // callback; a null binder leaves the queue untouched.
            while (pendingRequests.size() > 0) {
                Runnable r = pendingRequests.remove( 0 );
                r.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        // Clearing binding lets the next ensureBound call bindService again.
        service = null;
        binding = false;
    }

    void ensureBound() {
        // The binding flag stops a second bindService while one is pending; it is set right after
        // the call, not when the connection arrives.
        if(context == null) {
            Log.e("OUYASM", "Dropping request because connect has been shut down");
        } else if(!binding) {
            Log.d("inAppPurchase", "Binding to StoreService");
            Intent i = new Intent();
            i.setClassName("tv.zalvetra", "tv.zalvetra.console.service.store.StoreService");
            context.bindService(i, this, Context.BIND_AUTO_CREATE);
            binding = true;
        }
    }

}
