/*
 * Forwards a click on the card dialog's submit button to submitPayment, which does the validation
 * and the sending.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class CreditCardSubmitListener implements View.OnClickListener {
    
    final CreditCardDialogFragment fragment;
    
    CreditCardSubmitListener(CreditCardDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPayment();
    }
}
