/*
 * Fills the payment screen from a CreditCardInfo result: the balance in the default locale's
 * currency, plus either a masked card line or a prompt to add a card. Every callback path ends by
 * calling clearCurrentActivity on the activity.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.CreditCardInfo;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.CurrencyFormat;
import tv.zalvetra.console.widgets.OuyaButton;

class CreditCardCallback2
        implements ResultCallback {
    final PaymentActivity activity;

    CreditCardCallback2(PaymentActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to CreditCardInfo, so any other type throws before anything is shown.
        showCardInfo((CreditCardInfo) result);
    }

    public void showCardInfo(CreditCardInfo cardInfo) {
        TextView walletBalance = (TextView) activity.findViewById(R.id.balance);
        // The card info carries no currency (getExpiry is the card's expiry date); use the locale's
        walletBalance.setText(CurrencyFormat.format(java.util.Currency.getInstance(java.util.Locale.getDefault()).getCurrencyCode(), cardInfo.getBalance()));

        try {
            // The card line is shown only when name and number are both present; otherwise the
            // button shows the enter-card prompt, the label is hidden and the number text is
            // emptied.
            if ((cardInfo.getName() != null) && (cardInfo.getNumber() != null)) {
                ((OuyaButton) activity.findViewById(R.id.update_credit_card_button)).setText("");
                activity.findViewById(R.id.update_credit_card_text).setVisibility(View.VISIBLE);
                // For example, name "pat" and number "1234" give "PAT XXXX-1234".
                String fullCardInfoString = new StringBuilder().append(cardInfo.getName().toUpperCase()).append(" XXXX-").append(cardInfo.getNumber()).toString();
                ((TextView) activity.findViewById(R.id.credit_card_number)).setText(fullCardInfoString);
            } else {
                ((OuyaButton) activity.findViewById(R.id.update_credit_card_button)).setText(R.string.enter_credit_or_debit_card);
                activity.findViewById(R.id.update_credit_card_text).setVisibility(View.INVISIBLE);
                ((TextView) activity.findViewById(R.id.credit_card_number)).setText("");
            }
        } catch (NullPointerException e) {
            // A NullPointerException from a missing view or value is only logged, and
            // clearCurrentActivity below still runs.
            Log.d("CreditCardButtonFragment", e.toString());
        }

        activity.clearCurrentActivity();
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        activity.clearCurrentActivity();
    }

    @Override
    public void onComplete() {
        activity.clearCurrentActivity();
    }
}
