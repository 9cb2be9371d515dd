/*
 * Collects credit card details in a dialog and sends them to the user service. The view opens in a
 * progress state while restorePurchases runs with an AccountInfoCallback. The submit button
 * reaches submitPayment through CreditCardSubmitListener. submitPayment validates the fields,
 * switches back to the progress state, locks the dialog and passes the card to addCreditCard with
 * a CreditCardCallback. Both service connections are taken in onCreateView and handed back in
 * onDismiss, so dismissal depends on creation having run.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.OuyaDialogFragment;

public class CreditCardDialogFragment extends OuyaDialogFragment {

    protected View contentView;
    protected View progressView;
    protected View submitButton;
    protected TextView errorView;
    protected EditText nameField;
    protected EditText numberField;
    protected EditText cvnField;
    protected EditText monthField;
    protected EditText yearField;
    protected EditText zipField;

    protected UserServiceConnection userService;
    protected PurchaseServiceConnection purchaseService;

    protected String cardType;
    protected String username;
    /**
     * Starts false and is never set to true inside this class; onDismiss checks it before treating
     * the host as a payment activity.
     */
    protected boolean paymentCompleted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OuyaActivity activity = (OuyaActivity) getActivity();
        activity.getControllerLegend().setVisibleButtons(
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B);
        activity.getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);

        View root = inflater.inflate(R.layout.dialog_credit_card, null);
        Context context = root.getContext();

        contentView = root.findViewById(R.id.content);
        progressView = root.findViewById(R.id.progress);
        submitButton = root.findViewById(R.id.submit_button);
        errorView = (TextView) root.findViewById(R.id.error);

        nameField = (EditText) root.findViewById(R.id.name_field);
        numberField = (EditText) root.findViewById(R.id.number_field);
        cvnField = (EditText) root.findViewById(R.id.cvn_field);
        zipField = (EditText) root.findViewById(R.id.zip_field);
        monthField = (EditText) root.findViewById(R.id.month_field);
        yearField = (EditText) root.findViewById(R.id.year_field);

        // The form starts hidden and the spinner shown while the purchase restore is in flight.
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(new CreditCardSubmitListener(this));

        purchaseService = PurchaseServiceConnection.getInstance(context);
        userService = UserServiceConnection.getInstance(context);

        purchaseService.restorePurchases(new AccountInfoCallback(this));

        nameField.requestFocus();

        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Makes the host activity's content view visible again when the user backs out of the
        // dialog.
        getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Gives back the user connection taken in onCreateView, then calls onReady on the purchase
        // connection.
        userService.release();
        purchaseService.onReady();

        if(paymentCompleted) {
            // Only after a completed payment is the host cast to PaymentActivity; getActivity
            // returns null once the fragment is detached, hence the check.
            PaymentActivity paymentActivity = (PaymentActivity)getActivity();
            if (paymentActivity != null) {
                paymentActivity.applySystemUiFlags();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void resetButtons() {
        // The null checks let this run after the fragment is detached, when getActivity returns
        // null.
        OuyaActivity activity = (OuyaActivity) getActivity();
        if(activity != null) {
            if(activity.getControllerLegend() != null) {
                activity.getControllerLegend().reset();
            }
        }
    }

    protected boolean validateFields() {
        // The fields are checked in this order, so the first empty one gets the error and the
        // focus; the zip field may be left empty.
        EditText[] allFields = {nameField, numberField, monthField, yearField, cvnField};
        for (EditText field : allFields) {
            if (field.getText().length() == 0) {
                showError(R.string.please_complete_all_fields);
                field.requestFocus();
                return false;
            }
        }
        // The month must fall in 1..12 and the two-digit year must be at least 13; for example,
        // month 07 with year 25 passes, while year 12 fails.
        Integer month = Integer.valueOf(monthField.getText().toString());
        Integer year = Integer.valueOf(yearField.getText().toString());
        if (month < 1 || month > 12) {
            showError(R.string.invalid_expiry_month_entered);
            monthField.requestFocus();
            return false;
        }
        if (year < 13) {
            showError(R.string.invalid_expiry_year_entered);
            yearField.requestFocus();
            return false;
        }
        if (!isLuhnValid()) {
            showError(R.string.invalid_card_number_entered);
            numberField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 1. From the rightmost digit (which is the check digit) and moving left, double the value of every second digit.
     * 2. Sum the digits of the products (e.g., 10: 1 + 0 = 1, 14: 1 + 4 = 5) together with the undoubled digits from the original number.
     * 3. If the total ends in 0 (put another way, if the total modulo 10 is congruent to 0), then the number is valid according to the Luhn formula; else it is not valid
     *
     * @return true if the luhn algorithm is satisfied by the stored number.
     */
    private boolean isLuhnValid() {
        // Worked example: for 59 the loop reads 9 at position 0, then 5 at position 1, which is
        // doubled to 10, so product is "910"; the digit sum 9+1+0 is 10, which passes.
        String numString = numberField.getText().toString();
        StringBuilder productBuilder = new StringBuilder();

        // i counts characters from the right; position counts digits only, so odd position marks
        // the digits to double. Non-digits are skipped and do not advance position.
        int position = 0;
        for (int i = 0; i < numString.length(); i++) {
            int digit = numString.charAt(numString.length() - i - 1);
            if (digit >= '0' && digit <= '9') {
                digit -= '0';
            } else {
                continue;
            }

            if (position++ % 2 == 1) {
                digit *= 2;
            }

            // Appending the doubled value as text and later summing its characters splits it into
            // digits as step 2 requires, turning 14 into 1 and 4.
            productBuilder.append(digit);
        }

        int total = 0;
        String product = productBuilder.toString();
        for (int i = 0; i < product.length(); i++) {
            total += product.charAt(i) - '0';
        }

        // A number with no digits at all sums to 0 and passes.
        return total % 10 == 0;
    }

    private void showError(int errorId) {
        errorView.setText(errorId);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void submitPayment() {
        // A failed check leaves the form and its cancelability unchanged, so the user can correct
        // the input.
        if (!validateFields()) {
            return;
        }

        String name = nameField.getText().toString();
        String number = numberField.getText().toString();
        String cvn = cvnField.getText().toString();
        String month = monthField.getText().toString();
        // The two-digit year is widened to four digits here, so 25 is sent as 2025.
        String year = "20" + yearField.getText().toString();
        String zip = zipField.getText().toString();

        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        errorView.setText("");
        // Blocks backing out while the card request is outstanding; nothing in this class makes
        // the dialog cancelable again.
        setCancelable(false);
        OuyaActivity activity = (OuyaActivity) getActivity();
        if(activity != null) {
            if (activity.getControllerLegend() != null) {
                activity.getControllerLegend().showProgress();
            }
        }

        // Billing
        // The form has one name field; the service takes first and last name apart
        int space = name.trim().lastIndexOf(' ');
        // Example: "A B C" splits at its last space into first name "A B" and last name "C"; a
        // single word becomes the first name with an empty last name.
        String firstName = space > 0 ? name.trim().substring(0, space) : name.trim();
        String lastName = space > 0 ? name.trim().substring(space + 1) : "";
        userService.addCreditCard(number, month, year, cvn, firstName, lastName, zip,
                      new CreditCardCallback(this));
    }
}
