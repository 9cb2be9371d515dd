/*
 * Hook for styling item views when they are created and on each focus change.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * Told when an item view is created and when it gains or loses focus.
 */
public interface FocusCallback {
	void onFocusChanged(View view, boolean hasFocus);

	void onViewCreated(View view);
}
