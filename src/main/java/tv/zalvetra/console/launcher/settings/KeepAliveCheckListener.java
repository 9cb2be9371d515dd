package tv.zalvetra.console.launcher.settings;

import android.widget.CompoundButton;

/**
 * Passes the keep-alive checkbox state to the shared BtcController, which stores it.
 */
class KeepAliveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ManageControllerSettingsActivity activity;

    KeepAliveCheckListener(ManageControllerSettingsActivity a) {
        activity = a;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Takes effect on the next applyPreferredPackage call, when sendKeepAlive reads the
        // preference.
        BtcController.getInstance().setKeepAliveEnabled(flag);
    }
}
