/*
 * Starts a login with the typed password when the password dialog's continue button is clicked.
 * The task is stored on the dialog, so a click while one runs does nothing. The dialog clears that
 * field when the result arrives.
 */
package tv.zalvetra.console.launcher.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;

class ContinueClickListener implements View.OnClickListener {
    final PasswordDialogFragment dialog;
    final View view;

    ContinueClickListener(PasswordDialogFragment dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String password = ((TextView) view.findViewById(R.id.password)).getText().toString();
        if (dialog.loginTask != null) {
            // A login is already running
        } else if (password != null && dialog.username != null) {
            dialog.loginTask = new LoginTask(view.getContext(), dialog.username, password, dialog);
            // Running on the shared thread pool keeps it from queuing behind other AsyncTasks on
            // the serial executor.
            dialog.loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            // Both buttons stay disabled until the dialog's login error path re-enables them after
            // a failure.
            view.findViewById(R.id.continue_button).setEnabled(false);
            view.findViewById(R.id.cancel_button).setEnabled(false);
            // Hides the previous attempt's error while the new one runs.
            view.findViewById(R.id.error).setVisibility(View.GONE);
        } else if (password == null) {
            Log.e("PasswordDialog", "Password cannot be null");
        } else {
            Log.e("PasswordDialog", "Username cannot be null");
        }
    }
}
