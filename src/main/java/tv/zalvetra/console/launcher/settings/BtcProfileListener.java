/*
 * Keeps the Bluetooth profile proxy handed over when the system service connects and drops it on
 * disconnect. Connected devices are counted through that proxy, and the count is zero while no
 * proxy is held.
 */
package tv.zalvetra.console.launcher.settings;

import android.bluetooth.BluetoothProfile;

class BtcProfileListener implements BluetoothProfile.ServiceListener {
    final BtcController controller;
    BluetoothProfile profile;

    BtcProfileListener(final BtcController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
        this.profile = proxy;
    }

    @Override
    public void onServiceDisconnected(final int profile) {
        this.profile = null;
    }

    public int getConnectedCount() {
        return profile != null ? profile.getConnectedDevices().size() : 0;
    }
}
