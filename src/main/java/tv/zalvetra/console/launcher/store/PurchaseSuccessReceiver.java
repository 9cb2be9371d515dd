/*
 * Broadcast receiver that starts ClearPurchaseCacheService for any intent it gets, without
 * checking the action. That service clears the cached premium purchases and fetches them again.
 */
package tv.zalvetra.console.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseSuccessReceiver extends BroadcastReceiver {
    public PurchaseSuccessReceiver() {
    	super();
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	context.startService(new Intent(context, ClearPurchaseCacheService.class));
    }
}
