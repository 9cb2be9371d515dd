/*
 * Single-method strategy: implementations return a StarStyle built with the given context.
 */
package tv.zalvetra.console.launcher.ui.motion;

import android.content.Context;

/**
 * Picks the StarStyle the static StarsView drawing uses.
 */
public interface StyleFactory {
    StarStyle getStyle(Context context);
}
