/*
 * Reports WebView page events back to a WebViewDialog. A finished page stamps the dialog's
 * loadFinishedTime, which its onStop uses to split load time from view time. Page finishes and
 * load errors are passed on to the dialog's optional WebViewCallback.
 */
package tv.zalvetra.console.ui;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DialogWebViewClient extends WebViewClient {
    final WebViewDialog dialog;

    DialogWebViewClient(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The stamp is set before the callback runs, and every later page finish overwrites it.
        dialog.loadFinishedTime = System.currentTimeMillis();
        if (dialog.callback != null) {
            dialog.callback.onPageLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (dialog.callback != null) {
            dialog.callback.onLoadError(errorCode, description);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (dialog.callback != null) {
            // SSL failures reach the same onLoadError as network errors, with the primary SSL
            // error used as the code.
            dialog.callback.onLoadError(error.getPrimaryError(), error.toString());
        }
    }
}
