/*
 * Refreshes the pairing screen for four player slots, drawing each slot's image in full color when
 * a controller is found for it and dimmed otherwise. The number found then sets the OK button's
 * visibility and focus and may log a pairing analytics event. The count is stored on the activity,
 * so each run compares against the one before.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.util.MiscUtil;

class CheckControllerRunnable implements Runnable {
    final PairControllersActivity activity;

    CheckControllerRunnable(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MiscUtil.logDebug("PairControllersActivity",
            "CheckControllerRunnable: Starting... fakeControllersConnected = "
            + activity.controllersPaired);
        int connectedCount = 0;
        Resources resources = activity.getResources();
        String resourcePackageName = activity.getPackageName();
        // Slots 0 to 3 map to views named controller0 to controller3, looked up by name; if the
        // layout lacks one, that slot is skipped and not counted.
        for (int i = 0; i < 4; ++i) {
            String id = "controller" + i;
            ImageView controllerImage = (ImageView) activity
                .findViewById(resources.getIdentifier(id, "id", resourcePackageName));
            if (controllerImage == null) {
                continue;
            }
            if (tv.zalvetra.console.api.ButtonImages.getControllerByPlayer(i) != null
                    || activity.isControllerPaired(i)) {
                MiscUtil.logDebug("PairControllersActivity",
                    "CheckControllerRunnable: Found controller " + i);
                controllerImage.clearColorFilter();
                ++connectedCount;
            } else {
                // Multiplying by gray 127 roughly halves each color channel, which marks the slot
                // as empty.
                controllerImage
                    .setColorFilter(Color.rgb(127, 127, 127), PorterDuff.Mode.MULTIPLY);
            }
        }
        updateConnectedCount(connectedCount);
    }

    private void updateConnectedCount(int connectedCount) {
        boolean shouldShow = (connectedCount > 0);
        activity.okButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // Focus moves to OK only when the count goes from zero to some, so later runs do not pull
        // focus away from where the user is.
        if (activity.connectedCount == 0 && shouldShow) {
            activity.okButton.requestFocus();
        }
        // One event per run that sees a higher count; for example going from 1 to 3 logs a single
        // event, and a drop logs nothing.
        if (activity.connectedCount < connectedCount) {
            Analytics.getInstance(activity)
                    .logEvent(AnalyticsEvent.PAIRING_SUCCESS);
        }
        activity.connectedCount = connectedCount;
    }
}
