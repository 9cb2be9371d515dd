/*
 * Forwards each received storage broadcast to StorageChangeService as a start command that carries
 * the same action. setServiceEnabled sends the service a start command with the enable action and
 * an enabled flag, which tells the service whether to show its dialogs.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StorageChangeReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("StorageChangeReceiver", "Received action: " + action);
        // Handling happens in the service, so this receiver only copies the action and keeps no
        // state of its own.
        Intent serviceIntent = new Intent(context, StorageChangeService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }

    public static void setServiceEnabled(Context context,
            boolean enabled) {
        Intent intent = new Intent(context, StorageChangeService.class);
        intent.setAction("tv.zalvetra.intent.action.STORAGE_CHANGE_ENABLED");
        intent.putExtra("enabled", enabled);
        context.startService(intent);
    } 
}
