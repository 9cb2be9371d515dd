/*
 * Builds and binds the header view above each discover row, showing the header item's name and
 * adding a top margin only to the row whose header id is -1.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.leanback.HeaderItem;
import tv.zalvetra.console.launcher.leanback.Row;
import tv.zalvetra.console.launcher.leanback.RowHeaderPresenter;
import tv.zalvetra.console.launcher.leanback.RowHeaderViewHolder;
import tv.zalvetra.console.launcher.leanback.ViewHolder;
import tv.zalvetra.console.widgets.OuyaTextView;

public class DiscoverRowHeaderPresenter extends RowHeaderPresenter {
    private static Integer topPadding;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The pixel size is read once, from the first parent's resources, and shared by every
        // instance after that. onBindViewHolder depends on it having been filled here first.
        if (topPadding == null) {
            topPadding = Integer.valueOf(parent.getContext().getResources().getDimensionPixelSize(R.dimen.discover_padding_top));
        }
        return new RowHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_row_header, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, Object rowObj) {
        // Each bound header starts fully transparent.
        setRowAlpha((RowHeaderViewHolder) vh, 0.0f);
        Row row = (Row) rowObj;
        if (row != null) {
            HeaderItem descriptionData = row.getHeaderItem();
            // Only header id -1 gets the top margin; every other id sets it back to 0, so a
            // rebound view does not keep an old margin.
            if (descriptionData != null) {
                ((LinearLayout.LayoutParams) vh.view.getLayoutParams()).topMargin = descriptionData.getId() == -1 ? topPadding.intValue() : 0;
                ((OuyaTextView) vh.view).setText(descriptionData.getName());
            }
        }
    }

    /**
     * There is nothing to release on unbind.
     */
    @Override
    protected void onUnbindRow(RowHeaderViewHolder vh) {
    }
}
