/*
 * Dialog fragment for the Bluetooth controller settings. It inflates its layout, routes the
 * checkbox to the controller's message-hidden flag and closes when OK is pressed.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.widgets.OuyaCheckBox;

public class BtcSettingsDialog extends OuyaDialogFragment {
    final BtcController controller;

    /** Used when the system recreates the dialog; the controller is the shared one. */
    public BtcSettingsDialog() {
        this(BtcController.getInstance());
    }

    /**
     * Package-private constructor that lets a caller supply the controller instead of the shared
     * instance.
     */
    BtcSettingsDialog(final BtcController controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the dialog fragment adds the returned view
        // itself.
        final View v = inflater.inflate(R.layout.dialog_btc_settings,
                container, false);
        final OuyaCheckBox check =
                (OuyaCheckBox) v.findViewById(R.id.hide_popup_checkbox);
        check.setOnCheckedChangeListener(new HidePopupCheckListener(this));
        v.findViewById(R.id.ok_button).setOnClickListener(
                new DismissClickListener(this));
        return v;
    }
}
