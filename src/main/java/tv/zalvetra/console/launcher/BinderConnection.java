/*
 * Single ServiceConnection shared by all of a ServiceBinder's bindings. Each connect stores the
 * service and sets its ServiceType flag in the owner's connectedFlags, and once those equal
 * requiredFlags the ready listener fires. Any binder that is not a CacheTicklerBinder is treated
 * as the accounts service.
 */
package tv.zalvetra.console.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import tv.zalvetra.accounts.AccountsStub;
import tv.zalvetra.console.launcher.store.CacheTicklerBinder;

class BinderConnection implements ServiceConnection {
    final ServiceBinder owner;

    BinderConnection(ServiceBinder _owner) {
        owner = _owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof CacheTicklerBinder) {
            owner.cacheTicklerService = ((CacheTicklerBinder) service).getService();
            owner.connectedFlags |= ServiceType.CACHETICKLER.flag;
        } else {
            owner.accountService = AccountsStub.asInterface(service);
            owner.connectedFlags |= ServiceType.ACCOUNTS.flag;
        }
        if (owner.connectedFlags == owner.requiredFlags && owner.readyListener != null) {
            owner.readyListener.onReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Any single disconnect clears both services and all flags, so isAllConnected stays false
        // until the services connect again.
        owner.cacheTicklerService = null;
        owner.accountService = null;
        owner.connectedFlags = 0;
    }
}
