package tv.zalvetra.console.launcher.leanback;

/**
 * Forwards each data-change event from the ObjectAdapter to its owning PresenterAdapter.
 */
class AdapterObserver extends AdapterDataObserver {
	final PresenterAdapter owner;

	AdapterObserver(final PresenterAdapter presenterAdapter) {
		this.owner = presenterAdapter;
	}

	@Override
	public void onChanged() {
		this.owner.d();
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		this.owner.a(positionStart, itemCount);
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		this.owner.b(positionStart, itemCount);
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		this.owner.c(positionStart, itemCount);
	}
}
