/*
 * Dialog fragment for entering and redeeming a voucher code. It wires up the code field and the
 * submit button, and switches between the entry form and a processing view while a request runs.
 * VoucherCallback and the prompt's listeners call back into submit, showContent and
 * showSwitchPrompt. The user-service connection is obtained when the view is created and released
 * when the dialog is dismissed.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.widgets.OuyaButton;

public class VoucherDialog2 extends OuyaDialogFragment {
    protected UserServiceConnection client;
    protected EditText voucherCode;
    protected OuyaButton submitButton;
    protected View contentLayout;
    protected View processingLayout;
    protected ResultCallback callback;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final OuyaActivity activity = ((OuyaActivity) getActivity());
        // Limits the controller legend to the A and B buttons and labels B as back.
        activity.getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B);
        activity.getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B,
                R.string.back_allcaps);

        // Inflated without a parent, so the root element's layout parameters are not resolved
        // against a container.
        final View v = inflater.inflate(R.layout.dialog_voucher, null);

        client = UserServiceConnection.getInstance(v.getContext());
        voucherCode = (EditText) v.findViewById(R.id.voucher_code);
        submitButton = (OuyaButton) v.findViewById(R.id.submit_button);
        contentLayout = v.findViewById(R.id.content_layout);
        processingLayout = v.findViewById(R.id.processing_layout);

        voucherCode.addTextChangedListener(new VoucherTextWatcher(this));
        submitButton.setOnClickListener(new VoucherSubmitListener(this));

        return v;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling makes the host activity's content view visible again.
        getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // No longer need client at this point
        super.onDismiss(dialog);
        // Releases, after the base dismissal, the connection obtained in onCreateView.
        client.release();
    }

    protected void submit(final boolean surrender) {
        // Strips em dashes and upper-cases the code, so ab—cd becomes ABCD. A code that ends up
        // empty sends nothing and leaves the form shown.
        String code = voucherCode.getText().toString()
                .replaceAll("\u2014", "").toUpperCase();
        if (code.length() != 0) {
            showProcessing();
            callback = new VoucherCallback(this);
            client.redeemVoucher(code, surrender, callback);
        }
    }

    final void showSwitchPrompt(final String fromPackage,
            final String toPackage,
            final Double fromBalance) {
        String prompt;
        // With a positive balance the prompt names both packages. Zero or less uses the shorter
        // prompt, which names only the target.
        if (fromBalance > 0) {
            prompt = String.format(getString(R.string.wallet_switch_prompt),
                    fromPackage, toPackage);
        } else {
            prompt = String.format(
                    getString(R.string.wallet_switch_prompt_empty),
                    toPackage);
        }
        new OuyaAlertBuilder(getActivity())
                .setMessage(prompt)
                .setNegativeButton(R.string.cancel,
                        new VoucherDismissListener(this)).setPositiveButton(
                        R.string.ok, new VoucherOkListener(this))
                        .setOnCancelListener(new VoucherCancelListener(this))
                        .show();
    }

    protected void showContent() {
        processingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setCancelable(true);
        final OuyaActivity activity = (OuyaActivity) getActivity();
        // These checks keep the call from failing when the fragment is detached or the activity
        // has no legend.
        if (activity != null && activity.getControllerLegend() != null) {
            activity.getControllerLegend().showButtons();
        }
    }

    protected void showProcessing() {
        processingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // The dialog is not cancelable while processing, so back or an outside tap cannot close it
        // during the request. showContent makes it cancelable again.
        setCancelable(false);
        final OuyaActivity activity = (OuyaActivity) getActivity();
        if (activity != null && activity.getControllerLegend() != null) {
            activity.getControllerLegend().hideButtons();
        }
    }
}
