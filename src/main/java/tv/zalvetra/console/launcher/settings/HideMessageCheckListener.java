package tv.zalvetra.console.launcher.settings;

import android.widget.CompoundButton;

/**
 * Passes the hide-message checkbox state to the shared BtcController, which stores it and notifies
 * its settings listener.
 */
class HideMessageCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ManageControllerSettingsActivity activity;

    HideMessageCheckListener(ManageControllerSettingsActivity a) {
        activity = a;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        BtcController.getInstance().setMessageHidden(flag);
    }
}
