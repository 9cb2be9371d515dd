/*
 * Dismisses the owning WebViewDialog and then forwards the click to its continue listener,
 * skipping that step when no listener was given.
 */
package tv.zalvetra.console.ui;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final WebViewDialog dialog;

    ContinueClickListener(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.continueListener != null) {
            dialog.continueListener.onClick(v);
        }
    }
}
