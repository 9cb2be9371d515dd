/*
 * Shows a password prompt for a known username and checks it through LoginTask. The continue
 * listener starts the task and stores it in loginTask, which also guards against a second attempt
 * while one runs. onLoginResult clears loginTask, shows an error on failure, forwards the result
 * to the host activity and dismisses on success. That host activity must implement
 * LoginResultListener. onDestroy cancels a task still running.
 */
package tv.zalvetra.console.launcher.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.util.NetworkCheckTask;

public class PasswordDialogFragment extends OuyaDialogFragment implements LoginResultListener {
    /**
     * The username lives in a plain field that ContinueClickListener reads; a null username makes
     * continue only log an error.
     */
    public static final PasswordDialogFragment newInstance(String username) {
        PasswordDialogFragment f = new PasswordDialogFragment();

        f.username = username;

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here rather than in onCreateView because getView returns the view
        // only after onCreateView has returned.
        View view = getView();

        view.findViewById(R.id.continue_button).setOnClickListener(new ContinueClickListener(this, view));
        view.findViewById(R.id.forgot_password).setOnClickListener(new ForgotPasswordClickListener(this));
        view.findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_password, null, false);
    }

    final void showForgotPasswordDialog() {
        // A separate alert with only an OK button; the password dialog stays open beneath it.
        new OuyaAlertBuilder(getActivity()).setTitle(R.string.forgot_password_title).
                setMessage(R.string.forgot_password_message).setPositiveButton(android.R.string.ok, null).create().show();
    }

    private void showLoginError() {
        final Dialog dialog = getDialog();
        NetworkCheckTask networkCheckTask = new NetworkCheckTask();
        // On the thread pool the check runs beside other AsyncTasks, so it can answer within the
        // wait below instead of queuing behind them.
        networkCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Re-enables the buttons the continue listener disabled, so the user can retry or cancel.
        dialog.findViewById(R.id.continue_button).setEnabled(true);
        dialog.findViewById(R.id.cancel_button).setEnabled(true);
        long startTime = System.currentTimeMillis();
        // Polls every 200 ms for at most 5 seconds and stops early once the check reports a
        // connection.
        while ((System.currentTimeMillis()-startTime) < 5000 && !networkCheckTask.isConnected()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // No connection within the wait means the servers are reported unreachable; otherwise the
        // password is reported as incorrect. Either way the field is cleared and focused for
        // retyping.
        if (!networkCheckTask.isConnected()) {
            TextView passwordField = (TextView)dialog.findViewById(R.id.password);
            passwordField.setError(getString(R.string.ouya_servers_unreachable));
            passwordField.setText("");
            passwordField.requestFocus();
        } else {
            TextView passwordField = (TextView)dialog.findViewById(R.id.password);
            passwordField.setError(getString(R.string.incorrect_password));
            passwordField.setText("");
            passwordField.requestFocus();
        }
    }

    String username;
    LoginTask loginTask;

    @Override
    public void onLoginResult(Boolean result) {
        // Cleared first so a new attempt can start once the buttons are enabled again.
        loginTask = null;
        if (!result) {
            showLoginError();
        }
        // The cast throws if the host activity does not implement LoginResultListener.
        LoginResultListener listener = (LoginResultListener) getActivity();
        if (listener != null) {
            listener.onLoginResult(result);
        }
        // A failed login leaves the dialog open for another try.
        if (result) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginTask != null) {
            // cancel(true) requests interruption of the background request, and AsyncTask then
            // skips onPostExecute, so onLoginResult is not called after the fragment is destroyed.
            loginTask.cancel(true);
            loginTask = null;
        }
    }


}
