/*
 * Callback that receives the starting scroll offset as dx and dy.
 */
package tv.zalvetra.console.launcher.ui.motion;

/**
 * Told when a PanningMotionView starts scrolling by (dx, dy).
 */
public interface ScrollStartedListener {
    void onScrollStarted(int dx, int dy);
}
