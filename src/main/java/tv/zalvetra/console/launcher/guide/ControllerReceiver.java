/*
 * Locks the guide to the controller of its own player, using controller added and removed
 * broadcasts that carry a player number and a device ID. The activity's controllerId holds the
 * locked device, or -1 when unlocked; playerNumber is only read here.
 */
package tv.zalvetra.console.launcher.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ControllerReceiver extends BroadcastReceiver {
    final GuideActivity activity;

    ControllerReceiver(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Both extras default to -1, so a negative value means the broadcast left it out.
            int playerNum = intent.getIntExtra("PLAYER_NUM", -1);
            int deviceId = intent.getIntExtra("DEVICE_ID", -1);
            if (action.equals("tv.zalvetra.controller.added")) {
                if (playerNum < 0) {
                    Log.e(GuideActivity.TAG, "New controller doesn't have a player number!");
                    return;
                }
                if (deviceId < 0) {
                    Log.e(GuideActivity.TAG, "New controller doesn't have a valid device ID!");
                    return;
                }

                // A returning controller for the same player relocks the guide to the new device
                // ID, even when that device differs from the one that left.
                if (playerNum == activity.playerNumber) {
                    Log.d(GuideActivity.TAG, "Player " + activity.playerNumber +
                            " has returned! Locking Guide.");
                    activity.controllerId = deviceId;
                }
            } else if (action.equals("tv.zalvetra.controller.removed")) {
                // A missing player number is only logged; the device ID alone can still match the
                // locked controller.
                if (playerNum < 0) {
                    Log.w(GuideActivity.TAG, "Controller without a player number has disconnected.");
                }
                if (deviceId < 0) {
                    Log.e(GuideActivity.TAG, "Unknown device has disconnected!");
                    return;
                }

                // Either match unlocks; e.g. with controllerId 7, removing device 7 with player -1
                // still resets controllerId to -1.
                if (deviceId == activity.controllerId // our device has left
                        || playerNum == activity.playerNumber) { // or the same player
                    Log.d(GuideActivity.TAG, "Player " + activity.playerNumber +
                            " has left. Unlocking Guide.");
                    activity.controllerId = -1;
                }
            }
        }
    }
}
