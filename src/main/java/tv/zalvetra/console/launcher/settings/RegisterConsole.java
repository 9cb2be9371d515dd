/*
 * Shows a progress dialog on each resume while fetchSubscriptions runs through
 * PurchaseServiceConnection with a RegisterConsoleCallback. onPause calls onReady on the
 * connection and dismisses the dialog if it is still showing. No layout is set, so the dialog is
 * the only visible content.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Dialog;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.ProgressDialogFactory;

public class RegisterConsole extends OuyaActivity {
    PurchaseServiceConnection accountService;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new dialog is made on every resume, and the field keeps the latest one, which is the
        // one onPause dismisses.
        progressDialog = ProgressDialogFactory.createProgressDialog(RegisterConsole.this,
                    getString(R.string.please_wait),
                    getString(R.string.register_console),
                    true);

        accountService = PurchaseServiceConnection.getInstance(this);
        accountService.fetchSubscriptions(new RegisterConsoleCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        accountService.onReady();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
