/*
 * Collects one tile per app reported through onAppUpdated and shows them all in the fragment's
 * grid when onClear is called. onStatusChanged empties both the adapter and the collected list, so
 * each walk starts fresh.
 */
package tv.zalvetra.console.launcher.developer;

import android.view.View;

import java.util.ArrayList;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;

class AppTileCollector extends StoreEventAdapter {

    final TutorialsFragment fragment;
    /**
     * Tiles built by TileFactory, kept here until onClear inserts them at adapter position 0.
     */
    private ArrayList tiles = new ArrayList();

    AppTileCollector(TutorialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatusChanged(String status, int messageId) {
        this.fragment.getAdapter().clear();
        this.tiles.clear();
    }

    @Override
    public void onAppUpdated(AppDescription desc, boolean preferred, Integer newCursor) {
        this.tiles.add(TileFactory.getTileInfo(desc, this.fragment.getActivity()));
    }

    @Override
    public void onClear() {
        // With no tiles collected, the empty view replaces the grid and the spinner.
        if (this.tiles.size() == 0) {
            this.fragment.getEmptyView().setVisibility(View.VISIBLE);
            this.fragment.getGrid().setVisibility(View.GONE);
            this.fragment.getSpinner().setVisibility(View.GONE);
        } else {
            this.fragment.getAdapter().addAll(0, this.tiles);
            this.fragment.getSpinner().setVisibility(View.GONE);
            // Runs after addAll, so a pending focus request is applied to the filled grid.
            this.fragment.applyPendingFocus();
        }
    }
}
