/*
 * Base state for a store tile's data. Each instance keeps a scale, bury flags and an original
 * position, and one static map of app descriptions is shared by every subclass.
 * setAppDescriptionsInBundle must run before getAppDescriptionInBundleForUuid, otherwise the
 * lookup throws. Subclasses supply the id, key handling and controller legend.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public abstract class TileInfo {
    private static final String TAG = "TileInfo";

    private static Map<String, AppDescription> sApps;

    private float mScale = 1.0f;

    private boolean mAllowBury = true;

    private boolean mIsBuried = false;

    private int mOriginalPosition;

    /**
     * Both arguments are ignored here.
     */
    protected TileInfo(Bundle instance, Context context) {
    }

    abstract public int getId();

    abstract public void updateControllerButtonLegend( ControllerButtonLegend legend );

    /**
     * The base state is an empty bundle bound to the given class loader.
     */
    public Bundle getStateBundle(ClassLoader classLoader) {
        return new Bundle(classLoader);
    }

    public static void setAppDescriptionsInBundle(List<AppDescription> apps) {
        // The map is replaced as a whole, so entries from earlier calls do not survive. A null
        // list leaves it unset, and later lookups then throw.
        sApps = null;
        if (apps != null) {
            int capacity = apps.size();
            sApps = new HashMap<String, AppDescription>(capacity);
            for (AppDescription app : apps) {
                // Entries are keyed by app.getPackageName(). When two apps share a key, the later one in the
                // list wins.
                sApps.put(app.getPackageName(), app);
            }
        }
    }

     protected static AppDescription getAppDescriptionInBundleForUuid(String uuid) {
        if (sApps == null) {
            throw new RuntimeException("TileInfo.sApps is not set!");
        }

        // The argument is matched against package names, the keys used when the map was filled. An
        // unknown key logs a warning and returns null, which callers must handle.
        AppDescription app = sApps.get(uuid);
        if (app == null) {
            Log.w(TAG, "Not an app");
        }

        return app;
    }

    abstract public boolean onKeyEvent(KeyEvent event);

    public void attached() {
    };

    public void detached() {
    };

    public void setScale( float scale ) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public void setAllowBury( boolean allowBury ) {
        mAllowBury = allowBury;
    }

    public boolean isBuryAllowed() {
        return mAllowBury;
    }

    public void setIsBuried( boolean isBuried ) {
        mIsBuried = isBuried;
    }

    public boolean isBuried() {
        return mIsBuried;
    }

    public void setOriginalPosition( int pos ) {
        mOriginalPosition = pos;
    }

    public int getOriginalPosition() {
        return mOriginalPosition;
    }
}
