/*
 * Listens for package install and removal broadcasts while PlayActivity is resumed, and asks the
 * activity to refresh when one arrives. The constructor builds the filter of platform and custom
 * actions, and the activity passes that filter to registerReceiver. onReceive finds the package
 * name and, for each matched action, calls the activity's applySystemUiFlags, which in
 * PlayActivity sends the favorites request.
 */
package tv.zalvetra.console.launcher.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

class PackageChangeReceiver extends BroadcastReceiver {
    final PlayActivity activity;
    
    private IntentFilter filter = new IntentFilter();
    
    public PackageChangeReceiver(PlayActivity activity) {
        super();
        
        this.activity = activity;
        
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        
        // OUYA Intents
        filter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
        filter.addAction("tv.zalvetra.PACKAGE_UNINSTALLED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = null;
        
        // Custom broadcasts carry the name in a package_name extra. Platform ones carry a package:
        // URI whose scheme-specific part is the name; for example, package:com.example.game gives
        // com.example.game.
        if (intent.hasExtra("package_name")) {
            packageName = intent.getStringExtra("package_name");
        } else {
            Uri data = intent.getData();
            if(data != null) {
                packageName = data.getSchemeSpecificPart();
            }
        }
        
        String tag = "PlayReceiver";
        Log.d(tag, "Got: " + action + " for " + packageName);
        
        // Without a name, nothing is refreshed.
        if (packageName == null) {
            Log.d(tag, "Unable to process unknown package");
            return;
        }
        
        if ((Intent.ACTION_PACKAGE_ADDED.equals(action) || "tv.zalvetra.PACKAGE_INSTALLED".equals(action))) {
            // New package added, reload the list
            this.activity.applySystemUiFlags();
            
        } else if ((Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action) ||
                "tv.zalvetra.PACKAGE_UNINSTALLED".equals(action))) {
            // Package removed, reload the list
            this.activity.applySystemUiFlags();
        }
    }
    
    public IntentFilter getFilter() {
        return this.filter;
    }
}
