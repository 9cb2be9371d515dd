/*
 * Account menu screen. Each resume gets the purchase service connection and calls restorePurchases
 * with a UserInfoCallback, and onPause calls onReady on that same connection. Menu clicks go to
 * AccountMenuClickListener. A successful login result opens ParentalControlsActivity, and
 * clearCurrentActivity logs out through OobeUtils.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.startup.OobeUtils;
import tv.zalvetra.console.launcher.ui.LoginResultListener;
import tv.zalvetra.console.launcher.ui.MenuView;

public class ManageAccountActivity extends OuyaActivity implements LoginResultListener {
    final static String TAG = ManageAccountActivity.class.getSimpleName();
    /**
     * Assigned only in onResume; onPause dereferences it, which relies on the lifecycle calling
     * onResume first.
     */
    private PurchaseServiceConnection accountApi;

    String accountName;

    @Override
    protected void onPause() {
        accountApi.onReady();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        accountApi = PurchaseServiceConnection.getInstance(this);
        accountApi.restorePurchases(new UserInfoCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);

        // Initial focus goes to the payment info button.
        findViewById(R.id.payment_info_button).requestFocus();

        MenuView menuItems = (MenuView) findViewById(R.id.menu_items);
        menuItems.setItemClickedListener(new AccountMenuClickListener(this));

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
    }

    @Override
    public void onLoginResult(Boolean loginSucceeded) {
        // The argument is unboxed here, so callers must pass a non-null Boolean.
        if (loginSucceeded) {
            startActivity(new Intent(this, ParentalControlsActivity.class));
        }
    }

    final void clearCurrentActivity() {
        OobeUtils.logOut(this);
    }
}
