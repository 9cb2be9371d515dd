/*
 * Selector with one fixed Presenter for every item, null included; getPresenters builds a fresh
 * one-element list on each call, so changing the list never affects the selector.
 */
package tv.zalvetra.console.launcher.leanback;

import java.util.ArrayList;

/**
 * Selector that always returns one presenter.
 */
public class PresenterSelector2 extends PresenterSelector {
	private final Presenter presenter;

	public PresenterSelector2(Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public Presenter getPresenter(Object item) {
		return presenter;
	}

	@Override
	public ArrayList getPresenters() {
		ArrayList presenters = new ArrayList();
		presenters.add(presenter);
		return presenters;
	}
}
