/*
 * Shows a credit card error dialog on every resume, with Cancel and OK handled by the dismiss and
 * payment listeners.
 */
package tv.zalvetra.console.launcher.settings;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class CreditCardErrorActivity extends OuyaActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Without an ERROR_CODE extra the code stays -2 and the missing-card prompt is used; only
        // code 2021 switches to the expired prompt.
        int i = -2;
        String str = getString(R.string.credit_card_missing_prompt);
        if (getIntent() != null && getIntent().hasExtra("ERROR_CODE")) {
            i = getIntent().getIntExtra("ERROR_CODE", -2);
            if (i == 2021) {
                str = getString(R.string.credit_card_expired_prompt);
            }
        }
        // [error_code] in the template is replaced by the code, for example -2 when no extra was
        // given.
        new OuyaAlertBuilder(this).setMessage(str + getString(R.string.credit_card_error_code_newline).replace("[error_code]", String.valueOf(i))).setNegativeButton(R.string.cancel, new CreditCardErrorDismissListener(this)).setPositiveButton(R.string.ok, new CreditCardErrorPaymentListener(this)).show();
    }
}
