/*
 * Clears an OuyaContentManager's download listeners that belong to an activity when that activity
 * is destroyed. Only onActivityDestroyed does any work; every other lifecycle callback is left
 * empty.
 */
package tv.zalvetra.console.api.content;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registered by OuyaContentManager while it is connected. When an activity is destroyed, its
 * download listeners are dropped at once, so progress is no longer posted to a dead screen while
 * the weak references wait for garbage collection.
 */
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Its downloadListeners map holds, for each key, a list of weak references to progress
     * listeners.
     */
    final OuyaContentManager manager;

    ActivityLifecycleListener(OuyaContentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Synchronizes on the map itself, so the lists do not change under this loop.
        synchronized (manager.downloadListeners) {
            for (ArrayList<WeakReference<ModProgressListener>> list : manager.downloadListeners.values()) {
                // Walks each list backwards, so removing an entry does not shift the indexes still
                // to be visited.
                for (int i = list.size() - 1; i >= 0; i--) {
                    // Compares by identity with the destroyed activity, so only listeners that are
                    // that activity go; references already cleared return null and stay.
                    if (list.get(i).get() == activity) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
