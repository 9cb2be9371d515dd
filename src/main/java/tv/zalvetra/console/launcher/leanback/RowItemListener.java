/*
 * PresenterEventListener that only stores the ListRowPresenter and ListRowViewHolder it belongs
 * to; it adds no behaviour of its own.
 */
package tv.zalvetra.console.launcher.leanback;

/**
 * Item events of a row's adapter, tied to the row's presenter and holder.
 */
class RowItemListener extends PresenterEventListener {
	final ListRowPresenter presenter;
	final ListRowViewHolder holder;

	RowItemListener(ListRowPresenter presenter, ListRowViewHolder holder) {
		this.presenter = presenter;
		this.holder = holder;
	}
}
