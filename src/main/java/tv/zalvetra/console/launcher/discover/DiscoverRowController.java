/*
 * Row adapter that takes item ids from the row's object adapter and forwards selected-position
 * reads and writes to it when that adapter is a TileAdapter.
 */
package tv.zalvetra.console.launcher.discover;

import tv.zalvetra.console.launcher.leanback.ObjectAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;

public class DiscoverRowController extends PresenterAdapter {
    private ObjectAdapter adapter;
    private boolean discoverAttached;

    @Override
    public long getItemId(int position) {
        return this.adapter.getId(position);
    }

    public void setSelectedPosition(int position) {
        if (this.discoverAttached) {
            ((TileAdapter) this.adapter).setSelectedPosition(position);
        }
    }

    public int getSelectedPosition() {
        return this.discoverAttached ? ((TileAdapter) this.adapter).getSelectedPosition() : 0;
    }

    @Override
    public void setAdapter(ObjectAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // Recomputed on every setAdapter call. With null or any other adapter type,
        // setSelectedPosition is ignored and getSelectedPosition returns 0.
        boolean attached = this.adapter != null && (this.adapter instanceof TileAdapter);
        this.discoverAttached = attached;
    }
}
