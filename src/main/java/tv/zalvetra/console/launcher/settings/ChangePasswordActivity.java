/*
 * Screen for changing the user's password, whose submit button gets a ChangePasswordClickListener.
 * applySystemUiFlags sends a UserInfo holding only the typed password through the purchase service
 * connection, and PasswordUpdateCallback handles the reply. The connection is fetched in onResume
 * and used in onPause, so both depend on a resume having run first.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.widgets.OuyaTextView;

public class ChangePasswordActivity extends OuyaActivity {

    EditText passwordField;

    Button submitButton;

    private PurchaseServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_password);
        this.submitButton = (Button) findViewById(R.id.submit_button);
        this.passwordField = (EditText) findViewById(R.id.password_field);
        attachFocusListeners((ViewGroup) findViewById(R.id.root), (OuyaTextView) findViewById(R.id.message));
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        this.submitButton.setOnClickListener(new ChangePasswordClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection is fetched on every resume and used by applySystemUiFlags, so that method
        // must run while the screen is resumed.
        this.serviceConnection = PurchaseServiceConnection.getInstance(this);
    }

    @Override
    protected void onPause() {
        this.serviceConnection.onReady();
        super.onPause();
    }

    protected void applySystemUiFlags() {
        this.serviceConnection.updateUser(clearCurrentActivity(), new PasswordUpdateCallback(this, this));
    }

    protected UserInfo clearCurrentActivity() {
        // The password is read as typed, so an empty field gives an empty password.
        return new UserInfo().setPassword(readText(this.passwordField));
    }

    protected String readText(EditText editText) {
        return editText.getText().toString();
    }
}
