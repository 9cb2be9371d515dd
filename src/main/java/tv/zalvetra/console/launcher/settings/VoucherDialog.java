/*
 * Non-cancelable dialog fragment that shows a voucher message and closes itself five seconds later
 * through DismissRunnable.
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

public class VoucherDialog extends OuyaDialogFragment {

    private final String message;

    public VoucherDialog(final String msg) {
        message = msg;
        setCancelable(false);
        // The delay starts when the object is constructed, not when it is shown, and the Handler
        // binds to the constructing thread's looper.
        new Handler().postDelayed(new DismissRunnable(this), 5000L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_generic_voucher, container, false);
        ((TextView)view.findViewById(R.id.message)).setText(message);
        return view;
    }

}
