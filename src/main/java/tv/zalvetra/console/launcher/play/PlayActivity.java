/*
 * Shows the player's games as a tile grid built on DiscoverActivity, with a TagSearchFilter as the
 * search source. Each load result arrives in logLoadTime, which shows or hides the no-games
 * dialog, gives the tiles to the filter and records purchased package names. While the activity is
 * resumed, a PackageChangeReceiver is registered, so installs and removals trigger
 * applySystemUiFlags, which sends a favorites request.
 */
package tv.zalvetra.console.launcher.play;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import tv.zalvetra.console.launcher.SearchSource;
import tv.zalvetra.console.launcher.discover.DiscoverActivity;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public class PlayActivity extends DiscoverActivity {

    private TagSearchFilter launcherAdapter;
    private NoGamesDialog noGamesDialog;

    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);
    
    private HashSet purchasedPackages = new HashSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filter is built before super.onCreate, so createPresenter has it to return.
        launcherAdapter = new TagSearchFilter();
        noGamesDialog = NoGamesDialog.newInstance(new ActivityFinisher(this));
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("SHOW_ATTRACT_LOOP", false)) {
            startActivity(new Intent(this, PlayAttractLoop.class));
        }
    }

    @Override
    protected void onResume() {
        onActiveChanged(false);
        super.onResume();
        getTileGrid().setDelay(100);
        
        // Registered here and unregistered in onPause, so package broadcasts are handled only
        // while the activity is in front.
        this.registerReceiver(packageReceiver, packageReceiver.getFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(packageReceiver);
    }

    @Override
    protected void applySystemUiFlags() {
        PlayJsonBuilder.sendFavoritesRequest(this, clearCurrentActivity(), getPresenter());
    }

    @Override
    protected float getTileScale() {
        return 1.0f;
    }

    @Override
    protected SearchSource createPresenter() {
        return launcherAdapter;
    }

    @Override
    protected boolean shouldPrefetch() {
        return false;
    }

    @Override
    protected void logLoadTime(Collection apps) {
        if (!isFinishing()) {
            // An empty result shows the dialog if it is not already added. A later non-empty
            // result closes it with cancelOnDismiss off, so the finisher does not close the
            // activity.
            if (apps.size() == 0) {
                noGamesDialog.setCancelOnDismiss(true);
                if (!noGamesDialog.isAdded()) {
                    noGamesDialog.show(getFragmentManager(), "dialog");
                }
            } else if (getFragmentManager().findFragmentByTag("dialog") != null) {
                noGamesDialog.setCancelOnDismiss(false);
                noGamesDialog.dismiss();
            }
            launcherAdapter.setTiles(apps);
            
            // keep track of the purchased packages
            purchasedPackages.clear();
            Iterator it = apps.iterator();
            while(it.hasNext()){
            	TileInfo tile = (TileInfo)it.next();
            	if(tile instanceof PurchasableTileInfo){
            		PurchasableTileInfo product = (PurchasableTileInfo)tile;
            		purchasedPackages.add(product.getDescription().getPackageName());
            	}
            }
        }
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }
}
