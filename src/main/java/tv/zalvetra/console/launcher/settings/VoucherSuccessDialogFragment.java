/*
 * Non-cancelable dialog announcing a redeemed voucher. Its message highlights the product and
 * voucher names in orange, it shows a subscription note for subscription products, and it
 * dismisses itself after 5000 ms.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.ui.OuyaDialogFragment;

public class VoucherSuccessDialogFragment extends OuyaDialogFragment {

    private final String displayName;
    private final ProductType productType;
    private final String name;

    public VoucherSuccessDialogFragment(String displayName, ProductType productType, String name) {
        this.displayName = displayName;
        this.productType = productType;
        this.name = name;
        setCancelable(false);
        // The timer starts at construction, before the dialog is shown.
        new Handler().postDelayed(new VoucherSuccessDismissRunnable(this), 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_product_voucher, container, false);

        String baseString = String.format(getString(R.string.product_voucher_success), displayName, name);
        // The voucher name is searched only after the end of the product name, so the format must
        // place it later. With both names equal to "Gem", the second search finds the second "Gem"
        // rather than the first.
        int productNameIndex = baseString.indexOf(displayName);
        int voucherNameIndex = baseString.indexOf(name, productNameIndex + displayName.length());
        SpannableString message = new SpannableString(baseString);
        message.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.active_orange)),
                productNameIndex, productNameIndex + displayName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        message.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.active_orange)),
                voucherNameIndex, voucherNameIndex + name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        TextView messageView = (TextView)root.findViewById(R.id.message);
        messageView.setText(message);

        // The note is only ever made visible; other product types leave it at the layout's own
        // visibility.
        if (productType == ProductType.SUBSCRIPTION)
            root.findViewById(R.id.subscription_note).setVisibility(View.VISIBLE);

        return root;
    }
}
