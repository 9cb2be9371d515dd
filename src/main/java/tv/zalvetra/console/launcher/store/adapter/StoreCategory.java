/*
 * Holds one titled list of tiles plus display flags, and saves title, scale, gray-out flag and
 * tiles into a Bundle that loadFromBundle reads back in the same order. Each tile is turned into
 * its own sub-bundle by TileUtil and stored under a numbered key next to a count. saveToBundle and
 * allowBury are not written to the bundle, so a load leaves them at their current values.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StoreCategory {
    private static final String LOG_TAG = "StoreCategory";

	private String title;
	private List infos;
	private float scaleMultiplier = 1.0f;
	private boolean grayOutInstalledApps = false;
	private boolean saveToBundle = true;
	private boolean allowBury = true;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public List getInfos() {
		return infos;
	}
	
	public void setInfos(List infos) {
		this.infos = infos;
	}

	public void setScaleMultiplier(float scaleMultiplier) {
		this.scaleMultiplier = scaleMultiplier;
	}

	public float getScaleMultiplier() {
		return scaleMultiplier;
	}

	public boolean getGrayOutInstalledApps() {
		return grayOutInstalledApps;
	}
	
	public void setGrayOutInstalledApps(boolean grayOutInstalledApps) {
		this.grayOutInstalledApps = grayOutInstalledApps;
	}


    public boolean getAllowBury() {
        return allowBury;
    }

    public void setAllowBury(boolean allowBury) {
        this.allowBury = allowBury;
    }

	public boolean shouldSaveToBundle() {
		return saveToBundle;
	}
	
	public void setSaveToBundle(boolean saveToBundle) {
		this.saveToBundle = saveToBundle;
	}

	/**
	 * The outer bundle uses this class's own loader, and the classLoader argument is passed only
	 * to each tile. infos must be non-null here. Example: three tiles give tile_info_count 3 and
	 * sub-bundles under tile_info_0, tile_info_1 and tile_info_2.
	 */
	public Bundle getStateBundle(ClassLoader classLoader) {
		Bundle b = new Bundle(StoreCategory.class.getClassLoader());
		b.putString("title", title);
		b.putFloat("scale", scaleMultiplier);
		b.putBoolean("grayOutInstalledApps", grayOutInstalledApps);

        b.putInt("tile_info_count", infos.size());
		for(int i = 0; i < infos.size(); i++) {
			Bundle info_bundle = TileUtil.getStateBundle((TileInfo)infos.get(i), classLoader);
			b.putBundle("tile_info_" + i, info_bundle);
		}

		return b;
	}
	/**
	 * Replaces infos with a new list rather than merging into it. A missing count reads as 0 and
	 * gives an empty list. A tile whose class can't be rebuilt comes back null from TileUtil and
	 * is still added, so list positions keep matching the saved indices.
	 */
	public void loadFromBundle(Bundle b, Context context) {
		if(b == null) {
			Log.e(LOG_TAG, "Unable to load from a null bundle.");
			return;
		}
		
		title = b.getString("title");
		scaleMultiplier = b.getFloat("scale");
		grayOutInstalledApps = b.getBoolean("grayOutInstalledApps");
		int count = b.getInt("tile_info_count");
		infos = new ArrayList(count);
		for(int i = 0; i < count; i++) {
			Object obj = b.getBundle("tile_info_" + i);
			TileInfo ti = TileUtil.createTileFromSavedState((Bundle)obj, context);
			infos.add(ti);
		}
	}

}
