/*
 * Receives whether a login succeeded; PasswordDialogFragment implements it and forwards each
 * result to its activity.
 */
package tv.zalvetra.console.launcher.ui;

public interface LoginResultListener {
    void onLoginResult(Boolean result);
}
