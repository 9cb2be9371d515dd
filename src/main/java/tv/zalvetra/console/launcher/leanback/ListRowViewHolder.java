/*
 * Row holder that ties a ListRowPresenter to its HorizontalGridView and to a PresenterAdapter
 * built once in the constructor; selectionSwitcher stays null until it is set.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * Row view holder of a ListRowPresenter: the row's grid and the adapter feeding it.
 */
public class ListRowViewHolder extends RowViewHolder {

	/**
	 * Shows a view for the selected item of the row.
	 */
	public interface SelectionSwitcher {
		void select(HorizontalGridView gridView, View selectedView, Object item);

		void unselect();
	}

	final ListRowPresenter presenter;
	final HorizontalGridView gridView;
	final PresenterAdapter bridgeAdapter;
	SelectionSwitcher selectionSwitcher;

	public ListRowViewHolder(View view, HorizontalGridView gridView, ListRowPresenter presenter) {
		super(view);
		this.gridView = gridView;
		this.presenter = presenter;
		// createPresenterAdapter can be overridden and runs during construction, so a subclass
		// override still sees its own fields unset.
		this.bridgeAdapter = createPresenterAdapter();
	}

	protected PresenterAdapter createPresenterAdapter() {
		return new PresenterAdapter();
	}

	public final HorizontalGridView getGridView() {
		return gridView;
	}
}
