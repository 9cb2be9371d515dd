/*
 * Payment screen that loads two things before showing its content: credit card info from
 * UserServiceConnection and purchases from PurchaseServiceConnection. applySystemUiFlags shows a
 * progress view and, when nothing is pending, sets pendingRequests to 2 and issues both requests.
 * clearCurrentActivity counts one completion down and reveals the content once the count reaches
 * zero. Connections are acquired on resume and given up on pause, and the two buttons open dialogs
 * through PaymentDialogClickListener.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;

public class PaymentActivity extends OuyaActivity {

    private UserServiceConnection ouyaService;
    private PurchaseServiceConnection accountService;
    /**
     * Count of outstanding requests: 2 right after both start, and 0 when idle.
     */
    int pendingRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        findViewById(R.id.update_credit_card_button).setOnClickListener(createDialogListener(R.layout.dialog_credit_card));
        findViewById(R.id.redeem_button).setOnClickListener(createDialogListener(R.layout.dialog_voucher));
    }

    @Override
    protected void onResume() {
        // Both connections are acquired before applySystemUiFlags because it uses them.
        ouyaService = UserServiceConnection.getInstance(this);
        accountService = PurchaseServiceConnection.getInstance(this);
        applySystemUiFlags();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ouyaService.release();
        accountService.onReady();
        super.onPause();
    }

    protected void applySystemUiFlags() {
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.update_credit_card_button).requestFocus();

        // This guard keeps a repeated resume from starting duplicate requests while earlier ones
        // are pending; the progress view is shown either way.
        if (pendingRequests == 0) {
            pendingRequests = 2;
            ouyaService.getCreditCardInfo(new CreditCardCallback2(this));
            accountService.restorePurchases(new UserInfoCallback2(this));
        }
    }

    protected void clearCurrentActivity() {
        // Starting from 2, the first call leaves 1 and keeps the progress view; the second reaches
        // 0 and swaps in the content.
        --pendingRequests;
        if (pendingRequests == 0) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);

            // The legend may be null, so it is checked before the buttons are set and refreshed.
            if (getControllerLegend() != null) {
                getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
                getControllerLegend().refresh();
            }
        }
    }

    protected View.OnClickListener createDialogListener(int dialogLayoutId) {
        return new PaymentDialogClickListener(this, dialogLayoutId);
    }
}
