/*
 * Forwards each change of the dialog's checkbox to the shared controller, so the checked state
 * becomes the message-hidden flag.
 */
package tv.zalvetra.console.launcher.settings;

import android.widget.CompoundButton;

class HidePopupCheckListener implements
CompoundButton.OnCheckedChangeListener {
    final BtcSettingsDialog dialog;

    HidePopupCheckListener(final BtcSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView,
            final boolean isChecked) {
        dialog.controller
        .setMessageHidden(isChecked);
    }
}
