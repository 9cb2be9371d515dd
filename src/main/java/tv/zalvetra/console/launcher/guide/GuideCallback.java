/*
 * Declares a single no-argument perform callback with no result.
 */
package tv.zalvetra.console.launcher.guide;

public interface GuideCallback {
    void perform();
}
