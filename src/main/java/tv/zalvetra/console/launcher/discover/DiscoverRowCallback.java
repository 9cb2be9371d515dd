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
    public void onDetachedFromWindow(PresenterViewHolder vh) {
        super.onDetachedFromWindow(vh);
        HorizontalGridView grid = (HorizontalGridView) vh.itemView.findViewById(R.id.row_content);
        DiscoverRowController row = (DiscoverRowController) grid.getAdapter();
        int selection = row.getSelectedPosition();
        grid.setSelectedPosition(selection);
    }

    @Override
    public void onAttachedToWindow(PresenterViewHolder vh) {
        HorizontalGridView grid = (HorizontalGridView) vh.itemView.findViewById(R.id.row_content);
        if (null != grid) {
            DiscoverRowController row = (DiscoverRowController) grid.getAdapter();
            if (row != null) {
                row.setSelectedPosition(grid.getSelectedPosition());
            }
        }
        super.onAttachedToWindow(vh);
    }

    @Override
    public void onAddPresenter(Presenter presenter, int index) {
        // The index serves as the view type, allowing up to 24 recycled row views of each type.
        activity.grid.getRecycledViewPool().setMaxRecycledViews(index, 24);
        super.onAddPresenter(presenter, index);
    }
}
