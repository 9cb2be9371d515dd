/*
 * Main settings menu. onCreate hides rows by device type, config flags and SDK level, and routes
 * menu clicks to ManageMenuClickListener; onResume starts a NotificationCountTask to fill the
 * messages badge. clearCurrentActivity either offers to add an account or starts an auth-token
 * request behind a progress dialog. applySystemUiFlags dismisses that dialog, and
 * showNoAccountsDialog, openManageAccount and showError each call it first. The
 * UserServiceConnection obtained in onCreate is released in onDestroy.
 */
package tv.zalvetra.console.launcher.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.launcher.ui.NotificationCountTask;
import tv.zalvetra.console.launcher.ui.ProgressDialogFactory;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class ManageActivity extends OuyaActivity {

    AccountManager accountManager;
    Account[] accounts;
    /**
     * Set by fetchAuthToken and cleared by applySystemUiFlags.
     */
    ProgressDialog progressDialog;

    UserServiceConnection ouyaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        OuyaTextView buttonText = (OuyaTextView) findViewById(R.id.messages_button).findViewById(R.id.text);
        buttonText.setText(R.string.messages_allcaps);

        // Non-console devices lose the controller and network settings rows.
        if (!ApiSession.getInstance().isConsole()) {
            findViewById(R.id.controllers_button).setVisibility(View.GONE);
            findViewById(R.id.network_settings_button).setVisibility(View.GONE);
        }

        findViewById(R.id.delete_accounts_button).setVisibility(ConfigManager.isDeleteAccountsEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ccsignup_button).setVisibility(ConfigManager.isCctestEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.crash_reports_button).setVisibility(ConfigManager.isCrashReportsEnabled() ? View.VISIBLE : View.GONE);
        // The messages row is visible only below API 18 (JELLY_BEAN_MR2), though its click
        // listener is still attached below.
        findViewById(R.id.messages_button).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.GONE : View.VISIBLE);

        MenuView menuItems = (MenuView) findViewById(R.id.menu_items);
        ManageMenuClickListener itemListener = new ManageMenuClickListener(this);
        menuItems.setItemClickedListener(itemListener);

        // Clicks on the messages row's inner text view are forwarded through MenuItemClickListener
        // along with the same itemListener that the MenuView uses.
        findViewById(R.id.messages_button).findViewById(R.id.text).setOnClickListener(new MenuItemClickListener(this, menuItems, itemListener));

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);

        accountManager = AccountManager.get(this);
        ouyaService = UserServiceConnection.getInstance(this);
    }

    @Override
    protected void onDestroy() {

       // The reference is cleared after release, so release runs at most once per instance.
       if (ouyaService != null) {
          ouyaService.release();
          ouyaService = null;
       }

       super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the badge count is reloaded each time the screen returns.
        new NotificationCountTask(this, (TextView) findViewById(R.id.messages_button).findViewById(R.id.count)).execute((Void) null);
    }

    /**
     * Only accounts of type "tv.zalvetra.account.v1" count. With none, a dialog offers to add one;
     * otherwise a token is requested for the first account.
     */
    final void clearCurrentActivity() {
        accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");

        if (accounts.length == 0) {
            showNoAccountsDialog();
        } else {
            fetchAuthToken();
        }
    }

    private void fetchAuthToken() {
        progressDialog = ProgressDialogFactory.createProgressDialog(ManageActivity.this,
            getString(R.string.please_wait),
            getString(R.string.contacting_servers),
            true);
        // accounts[0] relies on clearCurrentActivity having filled accounts with at least one
        // entry. With a null handler, AccountManager delivers the AuthTokenCallback on the main
        // thread.
        accountManager.getAuthToken(accounts[0], "tv.zalvetra.account.v1", null, this, new AuthTokenCallback(this), null);
    }

    final void showNoAccountsDialog() {
        // Any pending progress dialog is dismissed before the alert appears.
        applySystemUiFlags();

        OuyaAlertBuilder alertBuilder = new OuyaAlertBuilder(ManageActivity.this);
        alertBuilder.setMessage(R.string.no_valid_accounts)
            .setPositiveButton(android.R.string.ok, new AddAccountClickListener(ManageActivity.this))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    final void openManageAccount() {
        applySystemUiFlags();
        // REORDER_TO_FRONT brings an existing ManageAccountActivity forward instead of stacking a
        // new one.
        startActivity(new Intent(this, ManageAccountActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    final void showError(String error) {
        applySystemUiFlags();

        String errorString = error;
        // A message equal to "disconnected" or starting with "Unable to resolve host " is replaced
        // by the servers-unreachable text; any other message is shown as is. error must be
        // non-null.
        if (error.equals("disconnected") || error.startsWith("Unable to resolve host ")) {
            errorString = getString(R.string.ouya_servers_unreachable_body);
        }

        new OuyaAlertBuilder(ManageActivity.this)
            .setMessage(errorString)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Does nothing when no dialog is pending, so repeated calls are harmless.
     */
    final void applySystemUiFlags() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
