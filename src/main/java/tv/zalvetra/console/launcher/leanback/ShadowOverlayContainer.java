/*
 * Wraps an item view in a frame that can dim it. initialize must run before wrap, because wrap
 * reads the dimmer flag that initialize sets.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame around an item view that carries its focus dimming.
 */
public class ShadowOverlayContainer extends FrameLayout {
	/**
	 * True only when initialize received both hasDimmer and useFocusDimmer; hasShadow has no
	 * effect here.
	 */
	private boolean hasDimmer;

	public ShadowOverlayContainer(Context context) {
		super(context);
	}

	/**
	 * Lets the children of the parent draw their shadows outside their bounds.
	 */
	public static void prepareParentForShadow(ViewGroup parent) {
		parent.setClipChildren(false);
		parent.setClipToPadding(false);
	}

	/**
	 * Always true, so callers never skip the shadow setup.
	 */
	public static boolean supportsShadow() {
		return true;
	}

	public void initialize(boolean hasShadow, boolean hasDimmer, boolean useFocusDimmer) {
		this.hasDimmer = hasDimmer && useFocusDimmer;
	}

	/**
	 * A dimmed child gets 0.7 alpha once, at wrap time.
	 */
	public void wrap(View child) {
		addView(child);
		if (hasDimmer) {
			child.setAlpha(0.7f);
		}
	}
}
