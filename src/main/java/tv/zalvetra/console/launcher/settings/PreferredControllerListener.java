/*
 * Turns the checked radio button in the preferred-controller group into the matching BtcController
 * preference mode.
 */
package tv.zalvetra.console.launcher.settings;

import android.widget.RadioGroup;

import tv.zalvetra.console.R;

class PreferredControllerListener implements RadioGroup.OnCheckedChangeListener {

    final ManageControllerSettingsActivity activity;

    PreferredControllerListener(ManageControllerSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup rg, int item) {
        BtcController btc = BtcController.getInstance();
        // The Bluetooth button maps to game preference and the Wi-Fi button to launcher
        // preference. Any other id, such as -1 when the group is cleared, leaves the mode
        // unchanged.
        switch (item) {
            case R.id.prefer_bt_rbutton:
                btc.setPreferredMode(BtcPreference.BTC_PREFER_GAME);
                break;
            case R.id.prefer_wifi_rbutton:
                btc.setPreferredMode(BtcPreference.BTC_PREFER_LAUNCHER);
                break;
            case R.id.prefer_auto_rbutton:
                btc.setPreferredMode(BtcPreference.BTC_AUTO);
                break;
        }
    }
}
