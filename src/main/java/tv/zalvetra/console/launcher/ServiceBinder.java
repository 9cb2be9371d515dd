/*
 * Binds to a chosen set of services and reports when all of them are connected. The constructor
 * turns the given ServiceType values into a requiredFlags bitmask. bindServices starts one binding
 * per required type through a single shared BinderConnection, which fills the service fields and
 * connectedFlags. unbindServices clears both.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.launcher.store.CacheTicklerService;

public class ServiceBinder {

    CacheTicklerService cacheTicklerService;
    tv.zalvetra.accounts.AccountsInterface accountService;
    /**
     * Bitmask of connected ServiceType flags, written by BinderConnection. For example, requesting
     * both types gives requiredFlags 3, which is matched only after both connect.
     */
    int connectedFlags;
    /**
     * Set once any bindService call is made; unbindServices skips unbinding when it is false.
     */
    private boolean bound = false;
    private ServiceConnection connection = new BinderConnection(this);
    private Context context;
    ServicesReadyListener readyListener;
    private List services;
    int requiredFlags;

    public ServiceBinder(Context context, ServicesReadyListener listener,
            ServiceType... services) {
        super();
        this.context = context;
        readyListener = listener;
        connectedFlags = 0;
        requiredFlags = 0;
        // A duplicate type ORs in the same bit and does not change requiredFlags. Passing no types
        // gives 0, which isAllConnected reports as connected at once.
        this.services = new ArrayList(services.length);
        for (ServiceType type : services) {
            this.services.add(type);
            requiredFlags |= type.flag;
        }
    }

    public boolean isAllConnected() {
        return requiredFlags == connectedFlags;
    }

    public CacheTicklerService getCacheTicklerService() {
        return cacheTicklerService;
    }

    public tv.zalvetra.accounts.AccountsInterface getAccountService() {
        return accountService;
    }

    public void bindServices() {
        if ((requiredFlags & ServiceType.CACHETICKLER.flag) != 0) {
            Intent ticklerService = new Intent(context, CacheTicklerService.class);
            context.bindService(ticklerService, connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }

        if ((requiredFlags & ServiceType.ACCOUNTS.flag) != 0) {
            Intent accountService = new Intent();
            accountService.setClassName("tv.zalvetra", "tv.zalvetra.accountmanager.AccountService");
            context.bindService(accountService, connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    public void unbindServices() {
        connectedFlags = 0;
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        cacheTicklerService = null;
        accountService = null;
    }
}
