/*
 * Shows web content in a dark alert dialog with a title, a continue button and an optional cancel
 * button, scrolls the page with the D-pad, and logs timing metrics when stopped. The constructor
 * only stores settings, and onCreate builds the layout, so loadUrl, loadHtml and the button
 * setters work only after creation. The page client stamps when loading ends, and onStop turns the
 * creation and finish stamps into load and view seconds for MetricsLogger.
 */
package tv.zalvetra.console.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.console.util.KeyRepeater;
import tv.zalvetra.console.util.LayoutResources;
import tv.zalvetra.metrics.MetricsLogger;

public class WebViewDialog extends AlertDialog {

    String eventName, url;
    int titleResId;
    WebView webView;
    boolean cancelable;
    View.OnClickListener continueListener, cancelListener;
    WebViewCallback callback;
    /**
     * Wall-clock milliseconds; loadFinishedTime stays 0 until a page finishes and is overwritten
     * by each later finish.
     */
    long createdTime, loadFinishedTime;

    public WebViewDialog(Context context, String eventName, int titleResId,
            boolean cancelable, View.OnClickListener clickListener,
            View.OnClickListener cancelListener) {
        super(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        this.eventName = eventName;
        this.titleResId = titleResId;
        this.cancelable = cancelable;
        this.continueListener = clickListener;
        this.cancelListener = cancelListener;
        // Window features must be requested before content is set, which onCreate does later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("WebViewDialog", "Showing dialog for: " + eventName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutResources.dialog_web_view);

        this.webView = (WebView) this.findViewById(IdResources.web_view);
        this.webView.setScrollbarFadingEnabled(false);
        this.webView.getSettings()
                .setDefaultTextEncodingName("utf-8");
        this.webView.setWebViewClient(new DialogWebViewClient(this));
        this.setCancelable(cancelable);

        ((TextView) this.findViewById(IdResources.title)).setText(titleResId);
        this.findViewById(IdResources.continue_button).setOnClickListener(
                new ContinueClickListener(this));

        // With no cancel listener the button is hidden, which is why CancelClickListener calls its
        // listener without checking for null.
        if (cancelListener != null) {
            this.findViewById(IdResources.cancel_button).setOnClickListener(
                    new CancelClickListener(this));
        } else {
            this.findViewById(IdResources.cancel_button).setVisibility(View.GONE);
        }

        // Stamped last in onCreate; onStop treats 0 as "never created".
        this.createdTime = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Scroll by a fifth of the visible height per D-pad press
        final int amount = webView.getHeight() / 5;
        // The scroll amount is webView.getHeight()/5: a 500 px view scrolls 100 px, and pressing
        // up at scrollY 60 clamps -40 to 0.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                int scrollTo = webView.getScrollY() - amount;
                if (scrollTo < 0) {
                    scrollTo = 0;
                }
                webView.scrollTo(0, scrollTo);

                // Each handled D-pad press is passed to KeyRepeater, and onKeyUp cancels it on any
                // key release.
                KeyRepeater.onKeyEvent(this, event);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                KeyRepeater.onKeyEvent(this, event);

                scrollTo = webView.getScrollY() + amount;
                // Bottom is the scaled content height minus the viewport; content 1000 at scale
                // 1.5 in a 500 px view gives 1000.
                int bottom = (int) (webView.getContentHeight() * webView.getScale()) - webView
                        .getHeight();
                if (scrollTo > bottom) {
                    scrollTo = bottom;
                }
                webView.scrollTo(0, scrollTo);
                handled = true;
                break;
        }

        // Keys other than up and down fall through to AlertDialog's default handling.
        return handled || super.onKeyDown(keyCode, event);
    }

    public void setContinueText(int resId) {
        ((Button) this.findViewById(IdResources.continue_button)).setText(resId);
    }

    public void setContinueEnabled(boolean enabled) {
        this.findViewById(IdResources.continue_button).setEnabled(enabled);
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyRepeater.cancel();
        return super.onKeyUp(keyCode, event);
    }

    public void loadUrl(String url) {
        // Hides the progress indicator and shows the web view; the url is kept for the metric
        // logged in onStop.
        this.findViewById(IdResources.progress).setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
        this.webView.loadUrl(url);
        this.url = url;
    }

    /**
     * Leaves url untouched, so the metric reports whatever URL was loaded before, or null.
     */
    public void loadHtml(String html) {
        this.findViewById(IdResources.progress).setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
        this.webView.loadData(html, "text/html; charset=utf-8", "utf-8");
    }

    // Log this when we're no longer needed
    @Override
    protected void onStop() {
        super.onStop();
        // onStop without a preceding onCreate throws.
        if (createdTime == 0) {
            throw new RuntimeException("We weren't created??");
        }

        long now = System.currentTimeMillis();
        float loadTime, viewTime = 0;
        // After a finished load, the time splits at the finish stamp: created at 0, finished at
        // 1500 and stopped at 6500 gives loadTime 1.5 and viewTime 5.0. Without a finish, all
        // elapsed time counts as loadTime and viewTime stays 0.
        if (loadFinishedTime > 0) {
            loadTime = (loadFinishedTime - createdTime) / 1000f;
            viewTime = (now - loadFinishedTime) / 1000f;
        } else {
            loadTime = (now - createdTime) / 1000f;
        }

        MetricsLogger.logMetric(this.getContext(), eventName, "url", url, "loadTime",
                String.valueOf(loadTime), "viewTime", String.valueOf(viewTime));
    }
}
