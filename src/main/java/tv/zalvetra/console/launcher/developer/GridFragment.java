/*
 * Base for the make-screen tabs. It inflates a layout with a spinner, an empty-text view and a
 * two-row horizontal grid, and exposes them, with the adapter, to subclasses and their callbacks.
 * The views and adapter are looked up once the activity exists, so every getter returns null
 * before onActivityCreated has run.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.discover.DiscoverPresenterSelector;
import tv.zalvetra.console.launcher.leanback.GridLayoutManager;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;

public abstract class GridFragment extends PendingFocusFragment {
    private TextView emptyView;
    private HorizontalGridView grid;
    private ItemRowAdapter adapter;
    private ProgressBar spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_make_grid, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        spinner = (ProgressBar) getView().findViewById(R.id.make_grid_spinner);
        emptyView = (TextView) getView().findViewById(R.id.make_grid_empty);
        grid = (HorizontalGridView) getView().findViewById(R.id.make_grid);
        // A new adapter is made on each activity creation; subclasses and their callbacks clear
        // and refill it through getAdapter.
        adapter = new ItemRowAdapter(new DiscoverPresenterSelector());
        PresenterAdapter pa = new PresenterAdapter(adapter);
        GridUtils.setupFocusHighlight(pa, 2, false);
        grid.setAdapter(pa);
        // Two rows, matching the row count given to the highlight setup above.
        grid.setNumRows(2);
        ((GridLayoutManager) grid.getLayoutManager()).setFocusOptions(true, false);
    }

    protected HorizontalGridView getGrid() {
        return grid;
    }

    protected ItemRowAdapter getAdapter() {
        return adapter;
    }

    protected TextView getEmptyView() {
        return emptyView;
    }

    protected ProgressBar getSpinner() {
        return spinner;
    }
}
