/*
 * Dismisses the owning WebViewDialog, then forwards the click to its cancel listener; the dialog
 * attaches this listener only when a cancel listener is set.
 */
package tv.zalvetra.console.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final WebViewDialog dialog;

    CancelClickListener(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.cancelListener.onClick(v);
    }
}
