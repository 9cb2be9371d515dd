/*
 * Collects tiles from the store events that CacheTicklerService.visitDiscoverPage sends and
 * publishes them to the featured row. A status event at depth 0 or below sets the title and starts
 * a new list. App, link and mod events append only at that depth, and onClear swaps the list into
 * the activity's adapter and stamps the update time.
 */
package tv.zalvetra.console.launcher.home;

import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.discover.LaunchingTagTileInfo;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;
import tv.zalvetra.console.launcher.store.adapter.ModTileData;
import tv.zalvetra.console.launcher.store.adapter.ModTileInfo;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

class HomeTileListener extends StoreEventAdapter {

  final HomeActivity home;
  private List items;
  private boolean showPrice;
  /**
   * Nesting level from the last status event; only content at depth 0 or below reaches the row.
   */
  private int depth;

  HomeTileListener(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onStatusFlagChanged(String title, boolean showPrice, int depth) {
    this.depth = depth;
    if (depth <= 0) {
      home.titleView.setText(title);
      // items stays null until the first top-level status event, so item events must come after
      // one.
      items = new ArrayList();
      this.showPrice = showPrice;
    }
  }

  @Override
  public void onAppUpdated(AppDescription app, boolean delete, Integer rank) {
    // Apps that the age gate rejects are skipped.
    if (depth <= 0 && ContentRating.isAllowedFor(home.ageGate, app)) {
      TileInfo tileInfo = TileFactory.getTileInfo(app, home);
      if (tileInfo instanceof PurchasableTileInfo) {
        ((PurchasableTileInfo) tileInfo).setShowPrice(showPrice);
        if (rank != null) {
          ((PurchasableTileInfo) tileInfo).setRank(rank);
        }
      }
      // App and mod tiles are scaled by 1.3; link tiles keep their default size.
      tileInfo.setScale(1.3f);
      items.add(tileInfo);
    }
  }

  @Override
  public void onUriHandled(Uri uri, String title, String icon) {
    if (depth <= 0) {
      LaunchingTagTileInfo tagTileInfo = new LaunchingTagTileInfo(home, uri, title, icon);
      items.add(tagTileInfo);
    }
  }

  @Override
  public void onModTileChanged(ModTileData modTileData, boolean delete) {
    if (depth <= 0) {
      ModTileInfo modTileInfo = new ModTileInfo(home, modTileData);
      modTileInfo.setScale(1.3f);
      items.add(modTileInfo);
    }
  }

  @Override
  public void onClear() {
    home.featuredAdapter.clear();
    // Replaces rather than merges, so each refresh shows only that pass's items.
    home.featuredAdapter.addAll(0, items);
    home.featuredGrid.setFocusable(true);
    home.featuredGrid.setFocusableInTouchMode(true);
    // Reapplies the selection restored from the saved bundle.
    home.featuredGrid.setSelectedPosition(home.featuredPosition);
    // This time stamp drives the five-minute staleness checks in onResume and onReady.
    home.lastUpdateTime = SystemClock.uptimeMillis();
  }

}
