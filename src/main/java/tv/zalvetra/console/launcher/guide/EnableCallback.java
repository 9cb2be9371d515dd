/*
 * Unmount callback whose onDone re-enables the guide menu so it takes input again.
 */
package tv.zalvetra.console.launcher.guide;

import tv.zalvetra.console.util.unmount.UnmountCallback;

class EnableCallback implements UnmountCallback {
    final GuideActivity activity;

    EnableCallback(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.menuView.setEnabled(true);
    }
}
