/*
 * Lets a WebViewDialog's owner learn when a page finishes loading or fails.
 */
package tv.zalvetra.console.ui;

interface WebViewCallback {
    void onPageLoaded();

    void onLoadError(int errorCode, String errorMessage);
}
