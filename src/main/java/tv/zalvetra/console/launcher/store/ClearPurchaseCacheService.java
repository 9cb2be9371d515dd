/*
 * Started service that clears the cached premium purchases and fetches them again. onStartCommand
 * binds the cache tickler service unless it is already connected, and START_NOT_STICKY keeps the
 * system from restarting it. ServiceBinder then calls onReady, which does the work, unbinds and
 * stops the service.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;

public class ClearPurchaseCacheService extends Service
						  			   implements ServicesReadyListener {
	private ServiceBinder purchaseCache;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		purchaseCache = new ServiceBinder(this, this, ServiceType.CACHETICKLER);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!purchaseCache.isAllConnected()) {
			purchaseCache.bindServices();
		}
		
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not interested in binding.
		return null;
	}

	@Override
	public void onReady() {
		CacheTicklerService ctickler = purchaseCache.getCacheTicklerService();
		ctickler.clearPremiumPurchases();
		// The purchases were set to null on the line above, so this fetch always sends the request
		// instead of being skipped as still fresh.
		ctickler.refreshPremiumPurchases();
		
		purchaseCache.unbindServices();
		stopSelf();
	}
}
