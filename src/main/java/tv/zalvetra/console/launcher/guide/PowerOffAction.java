/*
 * Broadcasts a power-off request: perform sets the TURN_OFF action on the intent given at
 * construction and sends it, along with any extras that intent already carries.
 */
package tv.zalvetra.console.launcher.guide;

import android.content.Intent;

class PowerOffAction extends GuideAction {
    final GuideActivity activity;
    final Intent intent;

    PowerOffAction(GuideActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void perform() {
        intent.setAction("tv.zalvetra.console.action.TURN_OFF");
        activity.sendBroadcast(intent);
    }
}
