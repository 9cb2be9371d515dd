/*
 * Builds and immediately shows progress dialogs with the dark device-default theme and the app's
 * dialog icon. The short form makes a dialog that cannot be cancelled and has no cancel listener.
 */
package tv.zalvetra.console.launcher.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import tv.zalvetra.console.R;

public class ProgressDialogFactory {

    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message, boolean isIndeterminate) {
        return createProgressDialog(context, title, message, isIndeterminate, false, null);
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message, boolean isIndeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIcon(R.drawable.ic_dialog_ouya);
        progressDialog.setIndeterminate(isIndeterminate);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        // The dialog is already showing when returned, so callers keep it only to update or
        // dismiss it.
        progressDialog.show();
        return progressDialog;
    }
}
