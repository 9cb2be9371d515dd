/*
 * Keeps each row's tile selection across view recycling. On detach it copies the inner grid's
 * selected position into the row's DiscoverRowController, and on attach it restores the position
 * from there. It also caps recycled views at 24 per presenter type.
 */
package tv.zalvetra.console.launcher.discover;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.Presenter;
import tv.zalvetra.console.launcher.leanback.PresenterEventListener;
import tv.zalvetra.console.launcher.leanback.PresenterViewHolder;

class DiscoverRowCallback extends PresenterEventListener {
    final DiscoverActivity activity;

    DiscoverRowCallback(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewDetached(PresenterViewHolder vh) {
        super.onViewDetached(vh);
        HorizontalGridView grid = (HorizontalGridView) vh.view.findViewById(R.id.row_content);
        DiscoverRowController row = (DiscoverRowController) grid.getAdapter();
        int selection = grid.getSelectedPosition();
        row.setSelectedPosition(selection);
    }

    @Override
    public void onViewAttached(PresenterViewHolder vh) {
        HorizontalGridView grid = (HorizontalGridView) vh.view.findViewById(R.id.row_content);
        // Either the row view or its adapter may be absent on attach, so the restore is skipped in
        // those cases.
        if (null != grid) {
            DiscoverRowController row = (DiscoverRowController) grid.getAdapter();
            if (row != null) {
                grid.setSelectedPosition(row.getSelectedPosition());
            }
        }
        super.onViewAttached(vh);
    }

    @Override
    public void onPresenterAdded(Presenter presenter, int index) {
        // Allows up to 24 spare views for each presenter type before recycled views are discarded.
        activity.grid.getRecycledViewPool().setMaxRecycledViews(index, 24);
        super.onPresenterAdded(presenter, index);
    }
}
