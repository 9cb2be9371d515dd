/*
 * Fills a BuildsFragment from the receipts request it was handed to. The result list becomes
 * tiles, or an empty message appears when none come back or the call fails. On success the spinner
 * is hidden, the adapter rebuilt and any pending focus applied. On error the empty view shows one
 * of two messages, chosen by the error code.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Bundle;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

class BuildsCallback extends BaseCallback {
    final BuildsFragment fragment;
    
    BuildsCallback(BuildsFragment fr) {
        fragment = fr;
    }
    
    @Override
    public void onSuccess(Object resultObj) {
        List results = (List)resultObj;
        showBuilds(results);
    }
    
    /**
     * An empty list hides the grid; a non-empty one clears the old tiles first, so the fetch
     * repeated on each start replaces them rather than adding to them.
     */
    public void showBuilds(List result) {
        TileInfo localTileInfo = null;
        fragment.getSpinner().setVisibility(View.GONE);
        if (result.size() == 0) {
            fragment.getEmptyView().setVisibility(View.VISIBLE);
            fragment.getGrid().setVisibility(View.GONE);
        } else {
            fragment.getEmptyView().setVisibility(View.GONE);
            fragment.getGrid().setVisibility(View.VISIBLE);
            fragment.getAdapter().clear();
            Iterator localIterator = result.iterator();
            while (localIterator.hasNext()) {
                AppDescription localAppDescription = (AppDescription)localIterator.next();
                localTileInfo = TileFactory.getTileInfo(localAppDescription, fragment.getActivity());
                // Purchasable tiles are told not to show their latest version.
                if ((localTileInfo instanceof PurchasableTileInfo)) {
                    ((PurchasableTileInfo)localTileInfo).showLatestVersion(false);
                }
                fragment.getAdapter().add(localTileInfo);
            }
            fragment.applyPendingFocus();
        }
    }
    
    @Override
    public void onError(int errorCode, String errorMessage, Bundle errorBundle) {
        fragment.getSpinner().setVisibility(View.GONE);
        fragment.getEmptyView().setVisibility(View.VISIBLE);
        // Error 2009 reuses the empty-builds message, and every other code gets the load-error
        // text. The grid's visibility is left unchanged.
        switch (errorCode) {
        case 2009:
            fragment.getEmptyView().setText(R.string.make_builds_empty);
            break;
        default:
            fragment.getEmptyView().setText(R.string.make_builds_load_error);
            break;
        }
    }
}
