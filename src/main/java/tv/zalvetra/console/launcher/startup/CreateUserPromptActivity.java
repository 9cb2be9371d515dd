/*
 * Lets a first-time user either create an account or sign in, then registers the console and
 * reports the outcome. New users go to CreateUserActivity under request 1. A result of 2 from it,
 * or a successful login, leads to onActiveChanged, which opens RegisterConsole under request 2 for
 * a new account or 3 for an existing one. A registration result of 1 ends this screen with result
 * 1 or 2 respectively, and B ends it with result 3.
 */
package tv.zalvetra.console.launcher.startup;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.settings.RegisterConsole;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class CreateUserPromptActivity extends OuyaActivity {
    
    UserServiceConnection billingClient;
    AccountManager accountManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_create_user_prompt);
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B);
        getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);

        findViewById(R.id.new_user_button).setOnClickListener(new NewUserClickListener(this));
        findViewById(R.id.existing_user_button).setOnClickListener(new ExistingUserClickListener(this));
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The connection is taken on every resume and released on every pause, so
        // loginExistingUser relies on the activity being resumed.
        billingClient = UserServiceConnection.getInstance(this);
        accountManager = AccountManager.get(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        billingClient.release();
    }
    
    final void loginExistingUser() {
        billingClient.addAccount(this, new AccountLoginCallback(this));
    }
    
    void onActiveChanged(boolean isActive)
    {
        Intent intent = new Intent(this, RegisterConsole.class);
        // The request code records which path led here, so onActivityResult can tell a new account
        // (2) from an existing login (3).
        startActivityForResult(intent, isActive ? 2 : 3);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                setResult(3);
                finish();
                handled = true;
                break;
        }
        return handled || super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2: 
                // fall through
            case 3: 
                switch (resultCode) {
                    case 1:
                        // Example: a successful registration after a new account arrives as
                        // request 2 and this screen finishes with 1; after a login it arrives as
                        // request 3 and finishes with 2.
                        setResult((requestCode == 2 ? 1 : 2));
                        finish();
                        break;
                    default:
                        // Any other registration result keeps the user on this screen behind a
                        // non-cancelable alert.
                        OuyaAlertBuilder alertBuilder = new OuyaAlertBuilder(CreateUserPromptActivity.this);
                        alertBuilder.setMessage(R.string.register_failure).setCancelable(false)
                                .setPositiveButton(android.R.string.ok, null).show();
                        break;
                }
                break;
            case 1:
                switch (resultCode) {
                    case 2:
                        onActiveChanged(true);
                        break;
                    default:
                        break;
                }
                break;
            default: 
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
