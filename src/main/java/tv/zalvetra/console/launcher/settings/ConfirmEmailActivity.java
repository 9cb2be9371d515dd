/*
 * Shows a message and a next button for email confirmation, with a resend button visible only when
 * an address is known. The address and message come from intent extras, as put by
 * ConfirmEmailActivityIntent. The purchase and user service connections are taken in onCreate and
 * given up in onDestroy, and applySystemUiFlags fetches subscriptions through the purchase
 * service. Leaving the screen removes accounts of the console account type unless keepAccount is
 * true.
 */
package tv.zalvetra.console.launcher.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.internal.util.StringUtils;
import tv.zalvetra.console.launcher.OuyaActivity;

public class ConfirmEmailActivity extends OuyaActivity {

    String email;

    TextView messageView;

    UserServiceConnection userService;

    PurchaseServiceConnection purchaseService;

    /**
     * This is false by default, so every pause removes the accounts until something sets it to
     * true.
     */
    boolean keepAccount = false;

    private Button resendButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_confirm_email);
        Button button = (Button) findViewById(R.id.next_button);
        this.resendButton = (Button) findViewById(R.id.resend_button);
        this.messageView = (TextView) findViewById(R.id.message);
        Intent intent = getIntent();
        // setEmail uses resendButton, so it must run after that view is found.
        setEmail(intent.getStringExtra("EMAIL_ADDRESS"));
        this.messageView.setText(intent.getStringExtra("MESSAGE_TEXT"));
        button.setOnClickListener(new ConfirmEmailClickListener(this));
        clearCurrentActivity();
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        this.purchaseService = PurchaseServiceConnection.getInstance(this);
        this.userService = UserServiceConnection.getInstance(this);
    }

    @Override
    public void onDestroy() {
        this.purchaseService.onReady();
        this.userService.release();
        super.onDestroy();
    }

    final void applySystemUiFlags() {
        this.purchaseService.fetchSubscriptions(new ConsoleRegisterCallback(this));
    }

    @Override
    public void onPause() {
        // Unless kept, leaving the screen removes the OUYA accounts.
        if (!this.keepAccount) {
            AccountManager accountManager = AccountManager.get(this);
            for (Account account : accountManager.getAccountsByType("tv.zalvetra.account.v1")) {
                accountManager.removeAccount(account, null, null);
            }
        }
        super.onPause();
    }

    final void setEmail(String str) {
        this.email = str;
        // 0 and 8 are View.VISIBLE and View.GONE, so a null or empty address hides the resend
        // button.
        this.resendButton.setVisibility(StringUtils.isNotEmpty(str) ? 0 : 8);
    }

    private void clearCurrentActivity() {
        this.resendButton.setVisibility(this.email != null && StringUtils.isNotEmpty(this.email) ? 0 : 8);
        // The listener is attached even while the button is hidden.
        this.resendButton.setOnClickListener(new ResendEmailClickListener(this));
    }
}
