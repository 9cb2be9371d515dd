/*
 * Saves and recreates TileInfo objects through Bundles by storing the concrete class's canonical
 * name under "TILE_CLASS" next to the tile's own state. Restore loads that class by name and calls
 * its public (Bundle, Context) constructor. StoreCategory uses the pair for its tile list.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TileUtil {
	private static final String LOG_TAG = "TileUtil";
	private static final String TILE_UTIL_TILE_CLASS = "TILE_CLASS";
	private static final Class[] PARAM_TYPES = new Class[]{Bundle.class, Context.class};

	// Stores the TileInfo class name alongside its state so the tile can be recreated later.
	public static Bundle getStateBundle(TileInfo info, ClassLoader classLoader) {
		String tileClass = info.getClass().getCanonicalName();
		// Local and anonymous classes have no canonical name, so the tile is skipped and null is
		// returned.
		if(tileClass == null) {
			Log.e(LOG_TAG, "Unable to create tile that is a local or anonymous class.");
			return null;
		}
		Bundle b = info.getStateBundle(classLoader);
		// The class name is added to the tile's own bundle, so a tile must not use the TILE_CLASS
		// key for its own data.
		b.putString(TILE_UTIL_TILE_CLASS, tileClass);
		return b;
	}
	
	/**
	 * Every failure is logged and returns null instead of throwing, so callers must allow null
	 * tiles.
	 */
	public static TileInfo createTileFromSavedState(Bundle state, Context context) {
		String tileClass = state.getString(TILE_UTIL_TILE_CLASS);
		if(tileClass == null) {
			Log.wtf(LOG_TAG, "Something went wrong while restoring a tile");
			return null;
		}
		
		TileInfo ti = null;
		try{
			Class tileInfoClass = Class.forName(tileClass);
			// getConstructor finds only a public constructor with parameters in exactly the order
			// of PARAM_TYPES, Bundle then Context.
			Constructor constructor = tileInfoClass.getConstructor(PARAM_TYPES);
			ti = (TileInfo)constructor.newInstance(state, context);
		} catch(ClassNotFoundException e) {
			Log.wtf(LOG_TAG, "Unknown TileInfo class " + tileClass, e);
		} catch(NoSuchMethodException e) {
			Log.wtf(LOG_TAG, "Unknown TileInfo class constructor for" + tileClass, e);
		} catch(IllegalAccessException e) {
			Log.wtf(LOG_TAG, e);
		} catch (InvocationTargetException e) {
			Log.wtf(LOG_TAG, e);
		} catch (InstantiationException e) {
			Log.wtf(LOG_TAG, e);
		}
		return ti;
	}
}
