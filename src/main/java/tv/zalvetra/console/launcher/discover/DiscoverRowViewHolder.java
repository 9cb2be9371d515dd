/*
 * Row view holder for discover rows whose only change is giving each row a DiscoverRowController
 * as its adapter, so TileAdapter-backed rows keep their selected position.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;

import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ListRowPresenter;
import tv.zalvetra.console.launcher.leanback.ListRowViewHolder;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;

public class DiscoverRowViewHolder extends ListRowViewHolder {
    public DiscoverRowViewHolder(View rootView, HorizontalGridView gridView, ListRowPresenter listRowPresenter) {
        super(rootView, gridView, listRowPresenter);
    }

    @Override
    protected PresenterAdapter createPresenterAdapter() {
        return new DiscoverRowController();
    }
}
