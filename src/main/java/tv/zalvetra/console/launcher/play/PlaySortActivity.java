/*
 * Shows installed or purchased apps as a grid of tiles, in one of three orders chosen by the
 * "sort" intent extra. The list is built only after AccountHelper reports both services connected.
 * Orders 0 (recent) and 1 (alphabetical) are built immediately; order 2 (purchases) requests a
 * sync and hands the result to a ServiceCallback. populateTiles applies the age gate and refills
 * both the tile adapter and the list used for search. Service connections and package and media
 * receivers are tied to onResume and onPause.
 */
package tv.zalvetra.console.launcher.play;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.AccountHelper;
import tv.zalvetra.console.launcher.AppSearchResult;
import tv.zalvetra.console.launcher.ConnectionListener;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.RecentAppsComparator;
import tv.zalvetra.console.launcher.SearchProvider;
import tv.zalvetra.console.launcher.SearchResultListener;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.data.AppDatabase;
import tv.zalvetra.console.launcher.store.AgeGate;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileAdapter;
import tv.zalvetra.console.launcher.store.adapter.TileGridView;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.AppsUtils;

public class PlaySortActivity extends OuyaActivity implements SearchProvider, ConnectionListener {
	private static final String TAG = PlaySortActivity.class.getSimpleName();

	/**
	 * Connects to the cachetickler and accounts services; connected in onResume and disconnected
	 * in onPause.
	 */
	private AccountHelper cacheTicklerManager;

	TileAdapter tileAdapter;

	private TextView titleView;

    // After sorting and filtering, we store the app list for searches
    private List<AppSearchResult> apps;

	private int sortOrder;

	private ProgressBar spinner;

	/**
	 * Maps package name to age rating; loaded once in onCreate and preferred over the rating in
	 * each app's description.
	 */
	private Map<String, String> ageRatings;

	private PackageReceiver packageReceiver;

    private PackageReceiver mediaReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_sort);

		final Intent intent = getIntent();
		// A missing extra yields -1, so the activity closes without building anything.
		sortOrder = intent.getIntExtra("sort", -1);
		if (sortOrder < 0) {
			Log.e(TAG, "No sort order provided");
			finish();
			return;
		}
        apps = new ArrayList<AppSearchResult>();

		titleView = (TextView)findViewById(R.id.activity_title);

		spinner = (ProgressBar)findViewById(R.id.play_sort_spinner);

		TileGridView tileGrid = (TileGridView)findViewById(android.R.id.list);
		tileAdapter = new TileAdapter(this);
		tileGrid.setAdapter(tileAdapter);
		tileGrid.setTileKeyListener(new TileKeyListener(this));

		// Two instances, so each can be registered with its own filter and unregistered separately
		// in onPause.
		packageReceiver = new PackageReceiver(this);
        mediaReceiver = new PackageReceiver(this);

		// Its onFullyConnected callback drives list building once both services are connected.
		cacheTicklerManager = new AccountHelper(this, this, ServiceType.CACHETICKLER, ServiceType.ACCOUNTS);

		final AppDatabase database = new AppDatabase(this);
		ageRatings = database.getAgeRatings();

		ControllerButtonLegend legend = getButtonLegend();
		legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A,
				KeyEvent.KEYCODE_BUTTON_X,
				KeyEvent.KEYCODE_BUTTON_B,
				KeyEvent.KEYCODE_BUTTON_Y);
		legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.details_allcaps);
		legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.launch_allcaps);
		legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);
		legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.search_allcaps);
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
        intentFilter.addAction("tv.zalvetra.PACKAGE_UNINSTALLED");
		registerReceiver(packageReceiver, intentFilter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media intents carry a file: data URI, and a filter with no data scheme does not match
        // intents that carry data.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaFilter);

		cacheTicklerManager.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();

		cacheTicklerManager.disconnect();

		unregisterReceiver(packageReceiver);
        unregisterReceiver(mediaReceiver);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_Y:
				// Y opens search; if no dialog is shown, the key goes to default handling.
				if (!showSearchDialog(this)) {
					handled = super.onKeyUp(keyCode, event);
				}
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}

		return handled;
	}

    final void sortApps() {
		// Each case sets the title and fills the grid; case 2 shows a dialog instead when there
		// are no purchases.
		switch (sortOrder) {
			case 0:
				List<AppDescription> tmpApps = AppsUtils.getInstalledApps(this);
				titleView.setText(R.string.recent_downloads_category);
				RecentAppsComparator comparator = new RecentAppsComparator(this, false);
    			Collections.sort(tmpApps, comparator);
    			// Shows the recent apps plus ten more; e.g. four recent apps and 30 installed
    			// shows 14, while 8 installed shows all 8.
    			int maxCount = Math.min(tmpApps.size(), comparator.getRecentCount() + 10);
    			populateTiles(tileAdapter, tmpApps.subList(0, maxCount));
				break;
			case 1:
				List<AppDescription> allApps = AppsUtils.getInstalledApps(this);
				titleView.setText(R.string.play_alphabetical);
    			Collections.sort(allApps, new TitleComparator(this));
    			populateTiles(tileAdapter, allApps);
				break;
			case 2:
				titleView.setText(R.string.play_purchased);
    			List<AppDescription> purchasedApps = CacheTicklerService.getCachedPurchases();
    			// A null list leaves the grid untouched and the spinner visible.
    			if (purchasedApps != null) {
    				if (purchasedApps.size() == 0) {
    					EmptyPurchasesCallback callback = new EmptyPurchasesCallback(this);
                        EmptyPurchasesDialog.newInstance(callback).
                            show(getFragmentManager(), "dialog");
    				} else {
        				Collections.sort(purchasedApps, new TitleComparator(this));
        				populateTiles(tileAdapter, purchasedApps);
    				}
    			}
				break;
		} 
    }

    @Override
    public void getAppsForSearch(String filter, SearchResultListener resultListener) {
		// Searches only the apps that survived sorting and the age gate.
		resultListener.onSearchResults(apps, filter, false);
    }

    private void populateTiles(TileAdapter tiles, List<AppDescription> appList) {
		AgeGate childLock = null;
		try {
			// On failure childLock stays null and every app is shown.
			childLock = AgeGate.fromSetting(cacheTicklerManager.getAccountsService().getAccountValue(""));
		} catch (Exception e) {
			Log.e(TAG, "Unable to get the age gate setting, won't filter", e);
		}
		// Auto-notify is disabled so that the many add calls produce a single notifyDataSetChanged
		// below.
		tiles.setNotifyOnChange(false);
		tiles.clear();
        apps.clear();
		for (AppDescription app : appList) {
			// Choose the ratings that we have locally
			String age = ageRatings.get(app.getPackageName());
			// Fall back on the rating from the app description
			if (age == null) {
				age = app.getContentRating();
			}
			// Keeps an app when there is no gate or the gate allows its rating.
			if (childLock == null || AgeGate.isAllowed(childLock, age)) {
				tiles.add(new AppTileInfo(app, this));
                apps.add(new AppSearchResult(app));
			}
		}
        tiles.notifyDataSetChanged();
		spinner.setVisibility(View.GONE);
	}

	@Override
	public void onFullyConnected() {
		// Purchases are not built here; the sync result arrives through ServiceCallback.
		if (sortOrder == 2) {
			CacheTicklerService cacheTicklerService = cacheTicklerManager.getCacheTicklerService();
			cacheTicklerService.requestSync();
			cacheTicklerService.setListener(new ServiceCallback(this));
		} else {
			sortApps();
		}
	}
	
}
