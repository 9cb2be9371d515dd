/*
 * Passes focus changes from an item's presenter view to the PresenterAdapter's focus callback,
 * then to the listener the view had before.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

final class FocusForwarder implements View.OnFocusChangeListener {
	final PresenterAdapter adapter;
	View.OnFocusChangeListener delegate;

	FocusForwarder(PresenterAdapter owner) {
		this.adapter = owner;
	}

	@Override
	public void onFocusChange(View focusedView, boolean hasFocus) {
		final View view;
		// When items are wrapped, the parent wrapper is the item view, so the wrapper is reported
		// instead.
		if (((PresenterAdapter) adapter).wrapperFactory != null) {
			view = (View) focusedView.getParent();
		} else {
			view = focusedView;
		}

		if (((PresenterAdapter) adapter).focusCallback != null) {
			((PresenterAdapter) adapter).focusCallback.onFocusChanged(view, hasFocus);
		}

		if (this.delegate != null) {
			this.delegate.onFocusChange(view, hasFocus);
		}

	}
}
