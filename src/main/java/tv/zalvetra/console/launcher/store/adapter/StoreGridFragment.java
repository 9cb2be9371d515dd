/*
 * Shows one store category as a grid of app tiles. The app descriptions, title and price flag come
 * from init or from the saved state, and onCreateView wraps them as AppTileInfo items in a
 * TileAdapter on a TileGridView. While the fragment is resumed, bury changes and external-storage
 * broadcasts rerun updateTileOrderFromStoreResult. That method walks the cached store playlist and
 * swaps in tiles whose package or bury state differ. mApps is kept in step with the adapter so
 * onSaveInstanceState can write it back as a parcelable array.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.zalvetra.analytics.Analytics;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.store.BuryChangeListener;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.CacheTicklerCallback;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.ui.LayoutInflaterHelper;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.widgets.OuyaTextView;

public class StoreGridFragment extends Fragment {
	
	private static final String LOG_TAG = "StoreGridFragment";
    protected OuyaTextView mTitle;
	String mTitleString;
	List mApps;
	protected TileGridView mGrid;
	protected TileAdapter mAdapter;
	private boolean mShowPrice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When state is present, the "apps" array written by onSaveInstanceState must be in it.
		// The restored list is handed to TileInfo's static holder, which onSaveInstanceState
		// resets to null.
		if (savedInstanceState != null) {
			mTitleString = savedInstanceState.getString("title");
			mShowPrice = savedInstanceState.getBoolean("showPrice");
			Parcelable[] apps = savedInstanceState.getParcelableArray("apps");
			mApps = new ArrayList<AppDescription>(apps.length);
			for (Parcelable p : apps) {
				mApps.add((AppDescription) p);
			}
			TileInfo.setAppDescriptionsInBundle(mApps);
		}
	}

	/**
	 * Must run before onCreateView when there is no saved state, because onCreateView reads mApps.
	 * The list is kept by reference, and later reorders write into it with set.
	 */
	public void init(List apps, String title, boolean showPrice) {
		mShowPrice = showPrice;
		mApps = apps;
		mTitleString = title;
	}
	
	/**
	 * Any bury change, for any package, triggers a full recheck of this grid's row.
	 */
	final BuryChangeListener buryChangeListener = new BuryChangeListener() {
		
		@Override
		public void onBuryStateChange(String packageName) {
			updateTileOrderFromStoreResult();
		}
	};
	
	/**
	 * Receives the external-applications available and unavailable broadcasts registered in
	 * onResume, and rechecks the tile order.
	 */
	private final BroadcastReceiver mExternalAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	updateTileOrderFromStoreResult();
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		final View v = LayoutInflaterHelper.inflate(inflater, R.layout.fragment_store_grid, container, false);
        
		mTitle = (OuyaTextView) v.findViewById(R.id.grid_title);
        mTitle.setText(mTitleString);  
		
		mGrid = (TileGridView) v.findViewById(R.id.store_grid);
		// The adapter must exist before updateApps, which fills it.
		mAdapter = new TileAdapter(getActivity(), getScaleMultiplier());
		mAdapter.setScaleMultiplier(getScaleMultiplier());
		mAdapter.setGrayOutInstalledApps(getGrayOutInstalledApps());
		mGrid.setAdapter(mAdapter);
        updateApps(mApps);
		mGrid.setTileKeyListener(new TileGridView.TileKeyListener() {
			
			@Override
			public boolean onKeyEvent(int position, KeyEvent keyEvent) {
				return ((AppTileInfo)mAdapter.getItem(position)).onKeyEvent(keyEvent);
			}
		});
		// Uses four tiles per row and clamps the result to between 0 and 3 rows. Example: 0 apps
		// gives floor(-0.25)+1 = 0 rows, 5 apps give floor(1.0)+1 = 2 rows, and 13 apps give 4,
		// capped to 3.
		mGrid.setRowCount(Math.max(0, Math.min(3, (int)Math.floor((mApps.size() - 1) / 4.0f) + 1)));
		// Grid state is restored only after the adapter and row count are set, so the saved
		// selection applies to a filled grid.
		if (savedInstanceState != null) {
			Bundle gridBundle = savedInstanceState.getBundle("tile_grid_bundle");
			mGrid.resumeFromBundle(gridBundle);
		}
		postOnCreateView();
		return v;
	}
	
	/**
	 * Each registration here is undone in onPause. The header is hidden only when the host is a
	 * DiscoverActivity, and onStop shows it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BuryManager.addBuryChangeListener(buryChangeListener);
		
		IntentFilter externalAppsFilter = new IntentFilter(
                Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalAppsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        getActivity().registerReceiver(mExternalAppsReceiver, externalAppsFilter);
        if (getActivity() instanceof DiscoverActivity) {
        	((OuyaActivity)getActivity()).setHeaderVisible(false);
        }
	}
	
	
	public void onDetach() {
    	super.onDetach();

        // Sends analytics only when the config flag is on (default true) and at least one of the
        // grid's max selected column or row is non-negative.
        if (ConfigManager.getBoolean(ConfigKey.METRIC_EXIT_GENRE, true)) {
            int maxSelectedCol = mGrid.getMaxSelectedCol();
            int maxSelectedRow = mGrid.getMaxSelectedRow();
            if (maxSelectedCol >= 0 ||
                    maxSelectedRow >= 0) {
                Analytics.logEvent(getActivity(), "store_exit_genre",
                        "tag", mTitleString,
                        "maxSelectedCol", String.valueOf(maxSelectedCol),
                        "maxSelectedRow", String.valueOf(maxSelectedRow),
                        "totalCols", String.valueOf(mGrid.getColCount()),
                        "totalRows", String.valueOf(mGrid.getRowCount()));
            }
        }
    }
	
	/**
	 * Reads bury state from BuryManager at call time. Notification is switched off across clear
	 * and addAll so observers get one notifyDataSetChanged instead of two. mApps is replaced only
	 * after the adapter is filled.
	 */
	public void updateApps(List apps) {
		List<AppTileInfo> infos = new ArrayList<AppTileInfo>();
		for (AppDescription app : (List<AppDescription>)apps) {
			AppTileInfo info = new AppTileInfo(app, getActivity());
			info.setIsBuried(BuryManager.isBuried(app.getPackageName()));
			info.setShowPrice(mShowPrice);
            infos.add(info);
		}

        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        mAdapter.addAll(infos);
        mAdapter.setNotifyOnChange(true);
		mAdapter.notifyDataSetChanged();
		mApps = apps;
	}
	
	/**
	 * The callback reacts only to the row whose tag id equals mTitleString. It expects onRowBegin,
	 * then onGame once per game, then onRowEnd. Example: the adapter holds [A, B] and the row
	 * sends B then A. At position 0, A is not B, so the existing B tile is found and recorded for
	 * 0. At position 1, A is recorded. onRowEnd then applies both.
	 */
	protected void updateTileOrderFromStoreResult() {
		// Reapply the latest row order and bury state to this grid's tiles
		final CacheTicklerCallback myCallback = new CacheTicklerCallback() {

			// currentCategory is non-null only between a matching onRowBegin and the following
			// onRowEnd, and acts as the gate for onGame.
			TileGridView currentCategory;
			int numGames;
			Map<Integer, AppTileInfo> indicesToChange = new HashMap<Integer, AppTileInfo>();
			boolean shouldShowPrice = false;
			
			@Override
			public void onRowBegin(String tagId, boolean showPrice) {
				if (mTitleString.equals(tagId)) {
					shouldShowPrice = showPrice;
					currentCategory = mGrid;
					numGames = 0;
					indicesToChange.clear();
				}
			}
			
			@Override
			public void onGame(AppDescription app, boolean isBuried, Integer index) {
				if (null == currentCategory) {
					return;
				}
				
				//grab the existing info
				{
					// Compares the tile at the running position with the incoming game. A match on
					// both package and bury flag needs no change.
					AppTileInfo appTileInfo = (AppTileInfo) mAdapter.getItem(numGames);
					if (!appTileInfo.getDescription().getPackageName().equals(app.getPackageName()) ||
							appTileInfo.isBuried() != isBuried) {
						AppTileInfo found = null;
						// Reuses an existing tile for the package from anywhere in the adapter,
						// and makes a new one only if none exists.
						for (int i = 0; i < mAdapter.getCount(); i++) {
							final AppTileInfo toCompare = (AppTileInfo) mAdapter.getItem(i); 
							if (toCompare.getDescription().getPackageName().equals(app.getPackageName())) {
								found = toCompare;
								break;
							}
						}
						if (null == found) {
							found = new AppTileInfo(app, getActivity());
						}
						found.setIsBuried(isBuried);
						found.setShowPrice(shouldShowPrice);
						indicesToChange.put(numGames, found);
					}
				}

				numGames++;
			}
			
			@Override
			public void onRowEnd() {
				// Replacements are applied without notifying and then with one
				// notifyDataSetChanged. mApps gets the same swaps so the saved state matches the
				// grid.
				if (!indicesToChange.isEmpty()) {
					for (Map.Entry<Integer, AppTileInfo> entry: indicesToChange.entrySet()) {
						mAdapter.setItem(entry.getKey(), entry.getValue(), false);
						mApps.set(entry.getKey(), entry.getValue().getDescription());
					}
					mAdapter.notifyDataSetChanged();
				}
				
				// Resetting the gate makes games from any later rows be ignored.
				currentCategory = null;
			}
		};
		// The playlist response and age gate are read from static values on DiscoverActivity.
		CacheTicklerService.iteratePlaylist(getActivity(), DiscoverActivity.getPlaylistResponse(), DiscoverActivity.getAgeGate(), myCallback);
	}
	
    @Override
	public void onPause() {
		super.onPause();
		// Unregisters both listeners so each onResume registration has a matching removal.
		BuryManager.removeBuryChangeListener(buryChangeListener);
		getActivity().unregisterReceiver(mExternalAppsReceiver);
	}

	@Override
    public void onStop() {
    	super.onStop();
    	if (getActivity() instanceof DiscoverActivity) {
        	((OuyaActivity)getActivity()).setHeaderVisible(true);
        }
    }
	
	/**
	 * Subclasses override this, getScaleMultiplier and postOnCreateView to change how the grid
	 * looks and gets focus.
	 */
	protected boolean getGrayOutInstalledApps() {
		return true;
	}
	
	
	
	protected void postOnCreateView() {
		mGrid.requestFocus();
	}

	protected float getScaleMultiplier() {
		return 1.0f;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("tile_grid_bundle", mGrid.getStateBundle());
		outState.putString("title", mTitleString);
		outState.putBoolean("showPrice", mShowPrice);
		// Every element of mApps must be an AppDescription, or toArray throws ArrayStoreException.
		AppDescription[] apps = new AppDescription[mApps.size()];
		mApps.toArray(apps);
		outState.putParcelableArray("apps", apps);
		TileInfo.setAppDescriptionsInBundle(null);
	}
}
