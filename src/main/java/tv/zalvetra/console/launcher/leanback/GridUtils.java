/*
 * Installs a focus effect on a PresenterAdapter. The zoom factor indexes ZOOM_SCALES, and the
 * focused view animates to that scale over 150 ms. With the dimmer, unfocused views fade to 0.7
 * alpha and start dim when created.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * Focus highlight of grid items: the focused item grows by the zoom factor (0 none, 1 small,
 * 2 medium, 3 large, 4 extra small); with the dimmer, unfocused items are dimmed.
 */
public final class GridUtils {
	private static final float[] ZOOM_SCALES = {1.0f, 1.10f, 1.14f, 1.18f, 1.06f};
	private static final float DIM_ALPHA = 0.7f;
	private static final int DURATION_MS = 150;

	static class ZoomFocusCallback implements FocusCallback {
		final float scale;
		final boolean useDimmer;

		ZoomFocusCallback(int zoomFactor, boolean useDimmer) {
			// zoomFactor must be 0 to 4 or the array lookup throws; for example, 2 gives a scale
			// of 1.14.
			this.scale = ZOOM_SCALES[zoomFactor];
			this.useDimmer = useDimmer;
		}

		@Override
		public void onFocusChanged(View view, boolean hasFocus) {
			// setSelected lets selector drawables on the item follow focus as well.
			view.setSelected(hasFocus);
			view.animate().scaleX(hasFocus ? scale : 1.0f).scaleY(hasFocus ? scale : 1.0f)
					.alpha(useDimmer && !hasFocus ? DIM_ALPHA : 1.0f).setDuration(DURATION_MS);
		}

		@Override
		public void onViewCreated(View view) {
			if (useDimmer) {
				view.setAlpha(DIM_ALPHA);
			}
		}
	}

	private GridUtils() {
	}

	public static void setupFocusHighlight(PresenterAdapter adapter, int zoomFactor, boolean useDimmer) {
		adapter.setFocusCallback(new ZoomFocusCallback(zoomFactor, useDimmer));
	}
}
