/*
 * Passes each change event from an ObjectAdapter on to the owning PresenterAdapter's RecyclerView
 * notify method. Start positions and counts stay the same, so the grid refreshes only the affected
 * range.
 */
package tv.zalvetra.console.launcher.leanback;

class AdapterObserver extends AdapterDataObserver {
	final PresenterAdapter owner;

	AdapterObserver(final PresenterAdapter presenterAdapter) {
		this.owner = presenterAdapter;
	}

	@Override
	public void onChanged() {
		this.owner.notifyDataSetChanged();
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		this.owner.notifyItemRangeChanged(positionStart, itemCount);
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		this.owner.notifyItemRangeInserted(positionStart, itemCount);
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		this.owner.notifyItemRangeRemoved(positionStart, itemCount);
	}
}
