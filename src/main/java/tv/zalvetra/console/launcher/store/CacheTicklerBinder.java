/*
 * Binder that a client receives when it binds to the service, giving it direct access to the
 * service object.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Binder;

public class CacheTicklerBinder extends Binder {
    final CacheTicklerService service;
    
    public CacheTicklerBinder(CacheTicklerService service) {
        super();
        this.service = service;
    }

    public CacheTicklerService getService() {
        return this.service;
    }
}
