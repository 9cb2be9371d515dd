/*
 * Sign-up screen that collects a username, email and password. applySystemUiFlags checks that none
 * of the three fields is empty, then asks the user to confirm the email in a dialog whose confirm
 * button runs CreateAccountClickListener. clearCurrentActivity turns the fields into a UserInfo.
 * Service connections and the account manager are fetched in onResume, and the connections are let
 * go in onPause.
 */
package tv.zalvetra.console.launcher.settings;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.internal.util.StringUtils;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.widgets.OuyaTextView;

public class CreateUserActivity extends OuyaActivity {

    Button submitButton;

    EditText usernameField;

    EditText emailField;

    EditText passwordField;

    UserServiceConnection userService;

    AccountManager accountManager;

    PurchaseServiceConnection purchaseService;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Result 0 is RESULT_CANCELED, so leaving without a later setResult reports a cancel.
        setResult(0);
        setContentView(R.layout.activity_create_user);
        this.submitButton = (Button) findViewById(R.id.submit_button);
        this.usernameField = (EditText) findViewById(R.id.username_field);
        this.emailField = (EditText) findViewById(R.id.email_field);
        this.passwordField = (EditText) findViewById(R.id.password_field);
        attachFocusListeners((ViewGroup) findViewById(R.id.root), (OuyaTextView) findViewById(R.id.message));
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        findViewById(R.id.message).setVisibility(View.VISIBLE);
        this.submitButton.setOnClickListener(new CreateUserClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connections are fetched again on each resume, matching their release in onPause.
        this.purchaseService = PurchaseServiceConnection.getInstance(this);
        this.userService = UserServiceConnection.getInstance(this);
        this.accountManager = AccountManager.get(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.purchaseService.onReady();
        this.userService.release();
    }

    protected void applySystemUiFlags() {
        if (validateFields()) {
            // The dialog cannot be cancelled, so the user must pick Edit, which only closes it, or
            // Confirm; the message is the confirm text with the typed email appended.
            new OuyaAlertBuilder(this).setMessage(getString(R.string.confirm_email) + this.emailField.getText()).setCancelable(false).setNegativeButton(R.string.edit, null).setPositiveButton(R.string.confirm, new CreateAccountClickListener(this)).show();
        }
    }

    private boolean validateFields() {
        boolean valid = true;
        // Every field is checked rather than stopping at the first, so all empty fields show the
        // error at once; one empty field is enough to return false.
        for (EditText editText : new EditText[]{this.usernameField, this.emailField, this.passwordField}) {
            if (editText.getText().toString().isEmpty()) {
                editText.setError(getString(R.string.required_field));
                valid = false;
            }
        }
        return valid;
    }

    protected UserInfo clearCurrentActivity() {
        // The password is always set, even when empty; username and email are set only when they
        // have text.
        UserInfo info = new UserInfo().setPassword(readText(this.passwordField));
        if (StringUtils.isNotEmpty(readText(this.usernameField))) {
            info.setUsername(readText(this.usernameField));
        }
        if (StringUtils.isNotEmpty(readText(this.emailField))) {
            info.setEmail(readText(this.emailField));
        }
        return info;
    }

    protected String readText(EditText editText) {
        return editText.getText().toString();
    }
}
