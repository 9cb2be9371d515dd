/*
 * Makes a wrapper view for a parent, then puts a child view inside that wrapper.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

public abstract class ViewWrapperFactory {
	public abstract View wrap(View parent);

	public abstract void attachChild(View wrapper, View child);
}
