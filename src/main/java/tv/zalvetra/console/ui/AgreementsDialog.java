/*
 * Web view dialog for one agreement. onCreate installs an AgreementLoadListener, relabels the
 * continue button as accept, disables it, and starts a LocalizedPageTask on the given url.
 * showPage loads any address into the web view, and setLoaded switches the accept button.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import tv.zalvetra.console.R;

/**
 * Web page dialog of an agreement: shows the page in the user's language when there is one, and
 * allows accepting only once the page has loaded.
 */
public class AgreementsDialog extends WebViewDialog {
    private final String pageUrl;

    public AgreementsDialog(Activity activity, String url, int titleResId,
            View.OnClickListener acceptListener, View.OnClickListener declineListener) {
        super(activity, "AgreementsDialog", titleResId, false, acceptListener, declineListener);
        this.pageUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback(new AgreementLoadListener(this));
        setContinueText(R.string.accept_allcaps);
        // Accept stays disabled until something calls setLoaded(true), so the user cannot accept a
        // page that has not loaded.
        setLoaded(false);
        new LocalizedPageTask(this).execute(pageUrl);
    }

    public void setLoaded(boolean loaded) {
        setContinueEnabled(loaded);
    }

    public void showPage(String page) {
        loadUrl(page);
    }
}
