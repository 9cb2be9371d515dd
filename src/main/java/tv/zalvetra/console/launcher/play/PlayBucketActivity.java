/*
 * Shows one bucket of apps, chosen by the last path segment of the launch URI, with alphabetical
 * order as the default. Each resume binds the accounts and cache services. onReady then reads the
 * age-gate rating and either fetches purchases first or loads at once, and loadItems builds and
 * sorts the list for the bucket. showApps drops apps the rating does not allow before the base
 * class shows them, and onPause unbinds the services and drops their references.
 */
package tv.zalvetra.console.launcher.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.AppQueueComparator;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.bucket.BucketActivity;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.ConfigManager;

public class PlayBucketActivity extends BucketActivity implements ServicesReadyListener {

    static final String TAG = PlayBucketActivity.class.getSimpleName();
    
    private PlayBucket sortOrder;
    private ServiceBinder cacheController;
    private CacheTicklerService cacheTickler;
    private AccountsInterface accountStore;
    private ContentRating ageGateSetting;
    private ContentService contentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Segments other than the four known ones leave sortOrder null, and it then falls back
            // to Alphabetical.
            String param = uri.getLastPathSegment();
            if (param.equals("purchased")) {
                sortOrder = PlayBucket.Purchased;
            } else if (param.equals("communityContent")) {
                sortOrder = PlayBucket.CommunityContent;
            } else if (param.equals("downloads")) {
                sortOrder = PlayBucket.Downloads;
            } else if (param.equals("recent")) {
                sortOrder = PlayBucket.RecentGames;
            }
        }
        if (sortOrder == null) {
            sortOrder = PlayBucket.Alphabetical;
        }
        
        contentManager = ContentService.getInstance(this);
        // This activity is passed as the ServicesReadyListener, so onReady is where the services
        // first become usable.
        cacheController = new ServiceBinder(this, this, ServiceType.ACCOUNTS, ServiceType.CACHETICKLER);

        // Home in kiosk mode opens the recent list with the caller's attract-loop flag.
        if (intent.getBooleanExtra("SHOW_ATTRACT_LOOP", false)) {
            startActivity(new Intent(this, PlayAttractLoop.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Alphabetical's title is the default; each other bucket swaps in its own.
        int title = R.string.play_alphabetical;
        switch (sortOrder) {
        case CommunityContent:
            title = R.string.community_content;
            break;
        case Downloads:
            title = R.string.recent_downloads_category;
            break;
        case RecentGames:
            title = R.string.play_recently_played;
            break;
        case Purchased:
            title = R.string.play_purchased;
            break;
        }
        setActivityTitle(getString(title));
        // Services are bound on every resume and unbound in onPause.
        cacheController.bindServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cacheController.unbindServices();
        cacheTickler = null;
        accountStore = null;
    }

    // In kiosk mode the back button is ignored.
    @Override
    public void onBackPressed() {
        if (!ConfigManager.isKioskMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReady() {
        cacheTickler = cacheController.getCacheTicklerService();
        accountStore = cacheController.getAccountService();
        
        try {
            // If the lookup fails, ageGateSetting keeps its old value, which is null on first use,
            // and showApps then filters nothing.
            ageGateSetting = ContentRating.fromLabel(accountStore.getAccountValue(""));
        } catch (RemoteException exception) {
            Log.e(TAG, "Unable to get the age gate setting", exception);
        }
        
        // Purchases are cleared and fetched again before loading, and ReloadRunnable, which calls
        // loadItems, is handed to the fetch.
        if (sortOrder == PlayBucket.Purchased) {
            cacheTickler.clearPremiumPurchases();
            cacheTickler.fetchPremiumPurchases(new ReloadRunnable(this));
        } else {
            loadItems();
        }
    }

    final void loadItems() {
        switch (sortOrder) {
        case Purchased:
            // Purchased apps are sorted by title. An empty list also opens the no-purchases
            // dialog, which finishes the activity when it is dismissed.
            List apps = CacheTicklerService.getPremiumPurchases();
            Collections.sort(apps, new TitleComparator(this));
            showApps(this, apps);
            if (apps.size() == 0) {
                NoPurchasesDialog.newInstance(new FinishRunnable(this)).show(getFragmentManager(), "dialog");
            }
            break;
        case RecentGames:
        case Downloads:
            List list = AppsUtils.getAllApps(this);
            // One comparator serves both buckets, with its flag set only for RecentGames.
            AppQueueComparator comparator = new AppQueueComparator(this, (sortOrder == PlayBucket.RecentGames));
            Collections.sort(list, comparator);
            if (sortOrder == PlayBucket.Downloads) {
               // Downloads keeps the matched apps plus ten more, capped at the list size. With 30
               // apps and 4 matched, 14 are shown; with 8 apps, all 8 are shown.
               list = list.subList(0, Math.min(list.size(), comparator.getMatchedCount() + 10));
            }
            showApps(this, list);
            break;
        case CommunityContent:
            // Community content comes back asynchronously through ContentResultListener, which
            // shows mods instead of apps.
            contentManager.listAllInstalled(new ContentResultListener(this));
            break;
        case Alphabetical:
            list = AppsUtils.getAllApps(this);
            Collections.sort(list, new TitleComparator(this));
            showApps(this, list);
            break;
        default:
            break;
        }
    }

    @Override
    public void showApps(Context context, List list) {
        // Disallowed apps are removed in place from the caller's list before it is shown.
        if (ageGateSetting != null) {
        	Iterator it = list.iterator();
            while (it.hasNext()) {
                AppDescription description = (AppDescription) it.next();
                if (!ContentRating.isAllowedFor(ageGateSetting, description)) {
                    it.remove();
                }
            }
        }
        super.showApps(context, list);
    }
}
