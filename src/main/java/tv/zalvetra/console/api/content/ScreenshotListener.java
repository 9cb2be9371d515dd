/*
 * Receives the outcome of a screenshot load: the loaded screenshot or the one that failed.
 */
package tv.zalvetra.console.api.content;

public interface ScreenshotListener {
    public void onLoaded(OuyaModScreenshot screenshot);

    public void onFailure(OuyaModScreenshot screenshot);
}
