/*
 * List-backed ObjectAdapter whose mutators change the list first and notify observers of the exact
 * range afterwards, so observers already see the new size.
 */
package tv.zalvetra.console.launcher.leanback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ObjectAdapter over a list of items.
 */
public class ItemRowAdapter extends ObjectAdapter {
	private final ArrayList<Object> items = new ArrayList<Object>();

	public ItemRowAdapter(PresenterSelector presenterSelector) {
		super(presenterSelector);
	}

	public ItemRowAdapter(Presenter presenter) {
		super(presenter);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Object get(int position) {
		return items.get(position);
	}

	public void add(Object item) {
		add(items.size(), item);
	}

	public void add(int index, Object item) {
		items.add(index, item);
		notifyItemRangeInserted(index, 1);
	}

	/**
	 * An empty collection returns early, so no zero-count insert is sent; three items added at
	 * index 2 notify an insert of (2, 3).
	 */
	public void addAll(int index, Collection items) {
		int count = items.size();
		if (count == 0) {
			return;
		}
		this.items.addAll(index, items);
		notifyItemRangeInserted(index, count);
	}

	public boolean remove(Object item) {
		// Removes only the first equal item; the result says whether one was found.
		int index = items.indexOf(item);
		if (index >= 0) {
			items.remove(index);
			notifyItemRangeRemoved(index, 1);
		}
		return index >= 0;
	}

	public void clear() {
		int count = items.size();
		if (count == 0) {
			return;
		}
		items.clear();
		notifyItemRangeRemoved(0, count);
	}
}
