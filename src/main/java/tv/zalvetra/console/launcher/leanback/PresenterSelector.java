/*
 * Chooses a Presenter for each item; by default getPresenters returns a new empty list, so callers
 * may change it freely.
 */
package tv.zalvetra.console.launcher.leanback;

import java.util.ArrayList;

/**
 * Picks the presenter of an item.
 */
public abstract class PresenterSelector {
	public abstract Presenter getPresenter(Object item);

	/**
	 * The presenters this selector may return; the list may be changed by the caller.
	 */
	public ArrayList getPresenters() {
		return new ArrayList();
	}
}
