/*
 * Backs a grid of TileInfo items, choosing each item's view class through TileType and recycling
 * only views of a matching class. Scale, gray-out and allowBury are pushed into the view on every
 * getView, so a change affects only views bound afterwards. Every add, clear or set notifies
 * observers unless setNotifyOnChange(false) was called, which lets callers batch changes as
 * StoreGridFragment.updateApps does.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

import tv.zalvetra.console.launcher.store.PicassoProvider;

public class TileAdapter extends BaseAdapter {
	
	private final Context mContext;
	private final Picasso mPicasso;
	private ArrayList mInfos;
	private float scaleMultiplier;
	private boolean grayOutInstalledApps;
	private boolean allowBury;
	private boolean mNotifyOnChange = true;
	

	public TileAdapter(Context context) {
		this(context, 1.0f);
	}
	
	public TileAdapter(Context context, float scaleMultiplier) {
		mContext = context;
		mInfos = new ArrayList();
		this.scaleMultiplier = scaleMultiplier;
		this.grayOutInstalledApps = false;
		this.allowBury = true;
		mPicasso = PicassoProvider.getPicasso(context);
		mNotifyOnChange = true;
	}
	
	/**
	 * The flag stays off until set to true again, because nothing here resets it on notify.
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
	    mNotifyOnChange = notifyOnChange;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if(position >= 0 && mInfos.size() > position)
			return mInfos.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Ignores mNotifyOnChange. Passing fullUpdate false lets a caller replace several items and
	 * notify once. position must already exist in the list.
	 */
	public void setItem(int position, TileInfo info, boolean fullUpdate) {
		mInfos.set(position, info);
		if (fullUpdate) {
			notifyDataSetChanged();
		}
	}

	public void setScaleMultiplier(float scaleMultiplier) {
		this.scaleMultiplier = scaleMultiplier;
	}

	
	public void setGrayOutInstalledApps(boolean grayOutInstalledApps) {
		this.grayOutInstalledApps = grayOutInstalledApps;
	}

	
	public void setAllowBury(boolean allowBury) {
        this.allowBury = allowBury;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TileType tileType = getItemType(position);
		
		TileView tv;
		// A recycled view is reused only if it is an instance of this item's view class. Otherwise
		// a new one is built by reflection and given the shared Picasso instance.
		if(convertView == null || !tileType.getViewClass().isAssignableFrom(convertView.getClass())) {
			tv = tileType.createView(mContext);
			tv.setPicassoInstance(mPicasso);
			convertView = tv;
		} else {
			tv = (TileView)convertView;
		}
		
		tv.setScaleMultiplier(this.scaleMultiplier);
		tv.setGrayOutInstalledApps(this.grayOutInstalledApps);
		tv.setAllowBury(allowBury);
		tv.setInfo((TileInfo)mInfos.get(position));
		
		return convertView;
		
	}
	
	/**
	 * Returns the first TileType, in declaration order, whose info class is the item's class or a
	 * superclass of it, or null if none matches. Example: a StoreTagTileInfo resolves to TAG
	 * through TagTileInfo.
	 */
	private TileType getItemType(int position) {
		final TileInfo infoClicked = (TileInfo) mInfos.get(position);
		final TileType[] tileTypeValues = TileType.values();
		final int numTileTypes = tileTypeValues.length;
		for(int i = 0; i < numTileTypes; i++) {
			final TileType tileType = tileTypeValues[i];
			if(tileType.getInfoClass().isAssignableFrom(infoClicked.getClass())) {
				return tileType;
			}
		}
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return TileType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		final TileType tileType = getItemType(position);
		// Ordinals run from 0 to getViewTypeCount() - 1, and -1 marks an item no type matches.
		return tileType == null ? -1 : tileType.ordinal();
	}
	
	public void add(TileInfo ti) {
		mInfos.add(ti);
	    if (mNotifyOnChange) {
	        notifyDataSetChanged();
	    }
	}

    public void addAll(Collection collection) {
        mInfos.addAll(collection);
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

	/**
	 * A null collection just empties the adapter.
	 */
	public void set(Collection collection) {
		mInfos.clear();
		if (collection != null) {
			mInfos.addAll(collection);
		}
		if (mNotifyOnChange) {
		    notifyDataSetChanged();
		}
	}

	public void clear() {
		mInfos.clear();
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
	}

	
}
