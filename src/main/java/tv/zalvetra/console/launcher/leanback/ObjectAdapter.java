/*
 * Abstract item source for rows and grids: subclasses supply size and get, and call the notify
 * methods after changes so that registered AdapterDataObservers hear of them. It also holds the
 * PresenterSelector; a single Presenter is wrapped in a PresenterSelector2.
 */
package tv.zalvetra.console.launcher.leanback;

import java.util.ArrayList;

/**
 * Items of a row or grid, with the presenter selector that shows them.
 */
public abstract class ObjectAdapter {
	public static final int NO_ID = -1;

	/**
	 * Duplicates are allowed: an observer registered twice gets each event twice, and unregister
	 * removes one entry.
	 */
	private final ArrayList<AdapterDataObserver> observers = new ArrayList<AdapterDataObserver>();
	private PresenterSelector presenterSelector;

	public ObjectAdapter() {
	}

	public ObjectAdapter(PresenterSelector presenterSelector) {
		setPresenterSelector(presenterSelector);
	}

	public ObjectAdapter(Presenter presenter) {
		setPresenterSelector(new PresenterSelector2(presenter));
	}

	public abstract int size();

	public abstract Object get(int position);

	public long getId(int position) {
		return NO_ID;
	}

	public boolean hasStableIds() {
		return false;
	}

	public final PresenterSelector getPresenterSelector() {
		return presenterSelector;
	}

	public final void setPresenterSelector(PresenterSelector presenterSelector) {
		this.presenterSelector = presenterSelector;
		// A new selector counts as a full data change, since every item may now be shown
		// differently.
		notifyChanged();
	}

	public final void registerObserver(AdapterDataObserver observer) {
		observers.add(observer);
	}

	public final void unregisterObserver(AdapterDataObserver observer) {
		observers.remove(observer);
	}

	public void notifyChanged() {
		// Observers are walked from last to first, so one that unregisters itself during its
		// callback does not make the loop skip another.
		for (int i = observers.size() - 1; i >= 0; i--) {
			observers.get(i).onChanged();
		}
	}

	public void notifyItemRangeChanged(int positionStart, int itemCount) {
		for (int i = observers.size() - 1; i >= 0; i--) {
			observers.get(i).onItemRangeChanged(positionStart, itemCount);
		}
	}

	public void notifyItemRangeInserted(int positionStart, int itemCount) {
		for (int i = observers.size() - 1; i >= 0; i--) {
			observers.get(i).onItemRangeInserted(positionStart, itemCount);
		}
	}

	public void notifyItemRangeRemoved(int positionStart, int itemCount) {
		for (int i = observers.size() - 1; i >= 0; i--) {
			observers.get(i).onItemRangeRemoved(positionStart, itemCount);
		}
	}
}
