/*
 * Passes a row grid's selection changes to its ListRowPresenter as onSelectedChildChanged with the
 * row's holder and the selected view; the position and id are dropped.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells the ListRowPresenter about the selected child of a row's grid.
 */
class ChildSelectedListener implements OnChildSelectedListener {
	final ListRowPresenter presenter;
	final ListRowViewHolder holder;

	ChildSelectedListener(ListRowPresenter presenter, ListRowViewHolder holder) {
		this.presenter = presenter;
		this.holder = holder;
	}

	@Override
	public void onChildSelected(ViewGroup parent, View view, int position, long id) {
		presenter.onSelectedChildChanged(holder, view);
	}
}
