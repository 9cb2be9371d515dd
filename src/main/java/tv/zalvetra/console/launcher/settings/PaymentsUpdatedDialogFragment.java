/*
 * Non-cancelable dialog that reports an amount and the new balance in a given currency, and
 * dismisses itself after a delay.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.util.CurrencyFormat;

public class PaymentsUpdatedDialogFragment extends OuyaDialogFragment {

    /**
     * Boxed so onCreateView can test for absence; the one constructor shown sets both fields.
     */
    private Double amount;
    private Double newBalance;
    private String currencyCode;

    public PaymentsUpdatedDialogFragment(double amount, double newBalance, String currencyCode) {
        this.amount = amount;
        this.newBalance = newBalance;
        this.currencyCode = currencyCode;
        // The 5000 ms timer starts at construction, not at show, so a late show leaves less than 5
        // seconds on screen.
        scheduleDismiss();
    }

    public void scheduleDismiss() {
        setCancelable(false);
        new Handler().postDelayed(new PaymentsUpdatedDismissRunnable(this), 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View root = inflater.inflate(R.layout.dialog_payments_updated, container, false);
        // Both values must be present to show them; otherwise the whole voucher data group is
        // removed from the layout.
        if (amount != null && newBalance != null) {
            ((TextView)root.findViewById(R.id.code_value)).setText(CurrencyFormat.format(currencyCode, amount));
            ((TextView)root.findViewById(R.id.new_balance)).setText(CurrencyFormat.format(currencyCode, newBalance));
        } else {
            root.findViewById(R.id.voucher_data).setVisibility(View.GONE);
        }
        return root;
    }
}
