/*
 * Turns the server's reply to a voucher redemption into the next dialog. A success reply closes
 * the voucher dialog and shows a follow-up dialog chosen by the type field of the JSON result.
 * Error 2030 asks whether to switch wallets, other errors show a toast and restore the form, and
 * completion restores the form too. Each handler first checks that the fragment is still attached
 * to an activity.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.ToastUtils;

class VoucherCallback implements ResultCallback<String> {
    final VoucherDialog2 dialog;

    VoucherCallback(final VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(final String result) {
        onVoucherResponse(result);
    }

    public void onVoucherResponse(final String response) {
        // A detached fragment has no activity to show dialogs or toasts in, so the reply is
        // dropped.
        if (dialog.getActivity() != null) {
            dialog.dismiss();
            DialogFragment result = null;
            try {
                JSONObject json = new JSONObject(response);
                json = json.optJSONObject("result");
                if (json != null) {
                    // The null fallback lets a missing type be detected. optString without a
                    // fallback returns an empty string, not null, for a missing key.
                    String type = json.optString("type", null);
                    // optDouble yields NaN when the key is missing.
                    double amount = json.optDouble("amount");
                    double balance = json.optDouble("balance");
                    String currency = json.optString("currency");
                    String product = json.optString("product");
                    ProductType productKind = ProductType.fromString(json.optString("productKind"));
                    String game = json.optString("game");
                    // With no type, an empty product selects the cash dialog. For example, a
                    // result with amount 5, balance 12, currency USD and no product shows a
                    // payments-updated dialog with those values.
                    if ("cash".equals(type)
                            || (type == null && (product == null || product
                                    .isEmpty()))) {
                        result = new PaymentsUpdatedDialogFragment(amount,
                                balance, currency);
                    } else if ("game".equals(type)
                            || (type == null && product != null && game != null)) {
                        result = new VoucherSuccessDialogFragment(product,
                                productKind, game);
                    } else if (type.equals("game_version")) {
                        result = new VoucherDialog(dialog.getString(
                                R.string.game_version_voucher_success, game));
                    } else if (type.equals("subscription")) {
                        result = new VoucherDialog(dialog.getString(R.string.success));
                    } else {
                        Log.e("VoucherDialogFragment", "Unknown voucher type: "
                                + type);
                        result = new VoucherDialog(dialog.getString(R.string.success));
                    }
                } else {
                    Log.e("VoucherDialogFragment",
                            "Unable to get 'result' object from JSON response");
                    // A missing result object, like a parse failure below, still shows the generic
                    // success dialog.
                    result = new VoucherDialog(dialog.getString(R.string.success));
                }
            } catch (final JSONException e) {
                Log.e("VoucherDialogFragment", e.toString(), e);
                result = new VoucherDialog(dialog.getString(R.string.success));
            }
            if (result != null) {
                result.show(dialog.getFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMessage,
            final Bundle errorBundle) {
        if (dialog.getActivity() != null) {
            if (errorCode == 2030) {
                // Error 2030 needs from, to and balance string arrays in the bundle, and only
                // their first elements are used.
                final String fromPackage = errorBundle
                        .getStringArray("from")[0];
                final String toPackage = errorBundle.getStringArray("to")[0];
                final Double fromBalance = Double.parseDouble(errorBundle
                        .getStringArray("balance")[0]);
                dialog.showSwitchPrompt(fromPackage, toPackage, fromBalance);
            } else {
                final String toastMessage;
                if (errorCode == 2028) {
                    toastMessage = dialog
                            .getString(R.string.voucher_redemption_failed);
                } else {
                    // Other codes show the server's own message.
                    toastMessage = errorMessage;
                }
                ToastUtils.showToast(dialog.getActivity(), toastMessage);
                dialog.showContent();
            }
        }
    }

    @Override
    public void onComplete() {
        if (dialog.getActivity() != null) {
            dialog.showContent();
        }
    }
}
