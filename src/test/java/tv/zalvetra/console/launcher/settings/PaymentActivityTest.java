/*
 * Tests the payment screen against the host's account and payment stubs. The account's name and
 * balance must show, and the card form must validate its fields before sending anything. A card or
 * a voucher that the service refuses must leave its dialog open with an error, and an expired-card
 * error screen must lead to the payment screen. Dialogs are DialogFragments tagged "dialog", read
 * after the main looper is drained, and type writes directly into a dialog's text field.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PaymentActivityTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PaymentActivity payment() {
        // Draining the looper lets the account details, which load after creation, reach the
        // screen.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        idle();
        return payment;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheAccountAndACardIsRefused() {
        PaymentActivity payment = payment();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.content).getVisibility());
        assertEquals("playerone", ((TextView) payment.findViewById(R.id.username)).getText().toString());
        assertEquals("$0.00", ((TextView) payment.findViewById(R.id.balance)).getText().toString());

        payment.findViewById(R.id.update_credit_card_button).performClick();
        idle();
        Dialog card = ((DialogFragment) payment.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        type(card, R.id.name_field, "Player One");
        // Differs from the number used later only in its last digit. This one is refused by the
        // form itself with the invalid-number message, without anything being sent.
        type(card, R.id.number_field, "4111111111111112");
        type(card, R.id.month_field, "12");
        type(card, R.id.year_field, "30");
        type(card, R.id.cvn_field, "123");
        card.findViewById(R.id.submit_button).performClick();
        TextView error = (TextView) card.findViewById(R.id.error);
        assertEquals(payment.getString(R.string.invalid_card_number_entered), error.getText().toString());

        type(card, R.id.number_field, "4111111111111111");
        // With a number the form accepts, the submission reaches the service and is refused there.
        // The dialog stays up, shows the submit error and makes its content visible again.
        card.findViewById(R.id.submit_button).performClick();
        idle();
        assertTrue(card.isShowing());
        assertEquals(payment.getString(R.string.credit_card_error_submit), error.getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void theCardFormChecksFieldsMonthAndYearBeforeSending() {
        PaymentActivity payment = payment();
        payment.findViewById(R.id.update_credit_card_button).performClick();
        idle();
        Dialog card = ((DialogFragment) payment.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        TextView error = (TextView) card.findViewById(R.id.error);
        type(card, R.id.name_field, "Player One");
        type(card, R.id.number_field, "4111111111111111");
        // Month 13 is entered while the CVN field is still empty. The empty-field check runs
        // first, reports incomplete fields and moves focus to the CVN field, so the month is not
        // judged yet.
        type(card, R.id.month_field, "13");
        type(card, R.id.year_field, "30");
        card.findViewById(R.id.submit_button).performClick();
        assertEquals(payment.getString(R.string.please_complete_all_fields), error.getText().toString());
        assertTrue(card.findViewById(R.id.cvn_field).hasFocus());

        // Once every field is filled, month 13 is reported as invalid.
        type(card, R.id.cvn_field, "123");
        card.findViewById(R.id.submit_button).performClick();
        assertEquals(payment.getString(R.string.invalid_expiry_month_entered), error.getText().toString());

        // Month 1 passes, but year 12 is refused with the expiry-year error, and the form stays
        // visible.
        type(card, R.id.month_field, "1");
        type(card, R.id.year_field, "12");
        card.findViewById(R.id.submit_button).performClick();
        idle();
        assertEquals(payment.getString(R.string.invalid_expiry_year_entered), error.getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aVoucherIsRefused() {
        PaymentActivity payment = payment();
        payment.findViewById(R.id.redeem_button).performClick();
        idle();
        Dialog voucher = ((DialogFragment) payment.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        type(voucher, R.id.voucher_code, "abcd1234ef");
        // shown upper-cased in groups of four, sent without the dashes
        assertEquals("ABCD\u20141234\u2014EF", ((TextView) voucher.findViewById(R.id.voucher_code)).getText().toString());
        voucher.findViewById(R.id.submit_button).performClick();
        idle();
        // Host.users.lastVoucher holds the code exactly as the stub service received it.
        assertEquals("ABCD1234EF", Host.users.lastVoucher);
        assertTrue(voucher.isShowing());
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.content_layout).getVisibility());
        // The refusal appears as a toast with a custom view, so its text is read from that view's
        // toast_text.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Voucher not valid", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void anExpiredCardLeadsToThePaymentScreen() {
        // The code arrives in the ERROR_CODE extra, and the test expects 2021 to produce the
        // expired-card prompt.
        CreditCardErrorActivity error = Robolectric.buildActivity(CreditCardErrorActivity.class,
                new Intent().putExtra("ERROR_CODE", 2021)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // startsWith allows more text to follow the prompt in the message.
        assertTrue(((TextView) dialog.findViewById(IdResources.message)).getText().toString()
                .startsWith(error.getString(R.string.credit_card_expired_prompt)));
        dialog.findViewById(IdResources.positive_button).performClick();
        idle();
        // The positive button must both start PaymentActivity and finish the error screen.
        assertEquals(PaymentActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }
}
