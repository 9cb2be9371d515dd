/*
 * Keeps a persisted set of buried app uuids in shared preferences, held as static state for the
 * whole process. init must run before toggleBury or isBuried, which otherwise throw. toggleBury
 * flips one uuid's membership, saves the new set, shows a toast, notifies every registered
 * BuryListener and logs a metric. It does nothing while the enabled flag is set.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.metrics.MetricsLogger;

public class BuryManager {
    private static List<BuryListener> listeners = new ArrayList<BuryListener>();

    private static SharedPreferences prefs;
    private static Set<String> buriedUuids;
    
    private static boolean enabled = true;
            
    /**
     * Loads only once: later calls keep the first context's preferences and the in-memory set.
     */
    public static void init(Context context) {
        if (buriedUuids == null) {
            prefs = context.getSharedPreferences("BuryPrefs", Context.MODE_PRIVATE);
            // An empty set is the default when nothing has been saved yet.
            buriedUuids = prefs.getStringSet("BuriedUUIDs", new HashSet<String>());
        }
    }

    public static void addListener(BuryListener listener) {
        listeners.add(listener);
    }
    
    public static void removeListener(BuryListener listener) {
        listeners.remove(listener);
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean value) {
        enabled = value;
    }
    
    public static void toggleBury(Context context, String uuid) {
        if ((buriedUuids == null) || (prefs == null)) {
            throw new RuntimeException("Must init first");
        }
        
        // Toggling only happens while the flag is cleared
        if (enabled) {
            return;
        }
        
        int msg;
        boolean couldBury;
        
        // Works on a fresh copy because the set returned by getStringSet must not be changed in
        // place. The copy then becomes the set that is saved.
        buriedUuids = new HashSet<String>(buriedUuids);
        boolean buried;
        if (buriedUuids.contains(uuid)) {
            msg = R.string.app_unburied;
            couldBury = buriedUuids.remove(uuid);
            buried = false;
        } else {
            msg = R.string.app_buried;
            couldBury = buriedUuids.add(uuid);    
            buried = true;
        }
        
        // add and remove report whether the set changed. If it did not, nothing is saved, shown or
        // notified.
        if (!couldBury) {
            return;
        }
        
        ToastUtils.showToastResource(context, msg);
        
        // apply saves in the background. The listeners below read buriedUuids, which is already
        // updated, so they do not depend on the write.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("BuriedUUIDs", buriedUuids);
        editor.apply();
        
        // Listeners run in registration order on the calling thread, after the set is updated.
        for (BuryListener l : listeners) {
            l.onBuryChanged(uuid);
        }
        
        MetricsLogger.logMetric(context, buried ? "app_buried" : "app_unburied", "package", uuid);
    }    
    
    /**
     * Reads the in-memory set only, and throws if init has not run.
     */
    public static boolean isBuried(String uuid) {
        if ((buriedUuids == null) || (prefs == null)) {
            throw new RuntimeException("Must init first");
        }

        return buriedUuids.contains(uuid);
    }
}
