/*
 * Presents each discover row as a horizontal list, and all rows share one recycled view pool. Row
 * view holders are DiscoverRowViewHolder instances. Each row's grid reports child selection to a
 * RowChildSelectedListener, which forwards it to the listener given to setChildSelectedListener.
 * The row whose header id is -2 gets bottom padding.
 */
package tv.zalvetra.console.launcher.discover;

import android.support.v7.widget.RecyclerView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.leanback.HeaderItem;
import tv.zalvetra.console.launcher.leanback.ListRow;
import tv.zalvetra.console.launcher.leanback.ListRowPresenter;
import tv.zalvetra.console.launcher.leanback.ListRowView;
import tv.zalvetra.console.launcher.leanback.OnChildSelectedListener;
import tv.zalvetra.console.launcher.leanback.RowViewHolder;

public class DiscoverRowPresenter extends ListRowPresenter {
    private static Integer bottomPadding;
    /**
     * RowChildSelectedListener reads this directly without a null check, so it must be set before
     * any child in a row is selected.
     */
    OnChildSelectedListener childSelectedListener;
    /**
     * One pool per presenter lets tile views move between rows rather than being created
     * separately for each row.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public void setChildSelectedListener(OnChildSelectedListener listener) {
        this.childSelectedListener = listener;
    }

    @Override
    protected void onRowViewCreated(RowViewHolder vh) {
        super.onRowViewCreated(vh);
        ((DiscoverRowViewHolder) vh).getGridView().setOnChildSelectedListener(new RowChildSelectedListener(this, vh));
    }

    @Override
    protected void onBindRowViewHolder(RowViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // Like the header's top padding, this is read once from the first bound view's resources
        // and shared across instances.
        if (bottomPadding == null) {
            bottomPadding = Integer.valueOf(vh.view.getContext().getResources().getDimensionPixelSize(R.dimen.discover_padding_bottom));
        }
        ListRow row = (ListRow) item;
        if (row != null) {
            HeaderItem descriptionData = row.getHeaderItem();
            if (descriptionData != null) {
                // Id -2 marks the row that gets the bottom padding. Other rows are set back to 0,
                // so rebinding clears old padding.
                vh.view.setPadding(0, 0, 0, descriptionData.getId() == -2 ? bottomPadding.intValue() : 0);
            }
        }
    }

    @Override
    protected RowViewHolder createViewHolder(ListRowView rowView) {
        // The comparison avoids replacing the pool when the grid already uses it.
        if (rowView.getGridView().getRecycledViewPool() != this.recycledViewPool) {
            rowView.getGridView().setRecycledViewPool(this.recycledViewPool);
        }
        return new DiscoverRowViewHolder(rowView, rowView.getGridView(), this);
    }
}
