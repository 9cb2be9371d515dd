/*
 * Wraps item views in a ShadowOverlayContainer. wrap builds a wrap-content container set up from
 * the owning ListRowPresenter's shadow, select-effect and dimmer settings, and attachChild places
 * the presenter's view inside it.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;
import android.view.ViewGroup;

class ShadowWrapperFactory extends ViewWrapperFactory {
	final ListRowPresenter owner;

	ShadowWrapperFactory(final ListRowPresenter listRowPresenter) {
		this.owner = listRowPresenter;
	}

	@Override
	public View wrap(View parent) {
		ShadowOverlayContainer container = new ShadowOverlayContainer(parent.getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		// The flags are read once per container, when it is created.
		container.initialize(this.owner.isShadowAllowed(), this.owner.canUseShadow(),
				this.owner.isUseFocusDimmer());
		return container;
	}

	@Override
	public void attachChild(View wrapper, View child) {
		((ShadowOverlayContainer) wrapper).wrap(child);
	}
}
