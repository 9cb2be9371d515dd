/*
 * Exits the calling game when the guide was opened from another package; from this package it goes
 * home only when no API session is logged in, otherwise it does nothing.
 */
package tv.zalvetra.console.launcher.guide;

import tv.zalvetra.console.api.ApiSession;

class ExitAction extends GuideAction {
    final GuideActivity activity;

    ExitAction(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        if (!activity.fromComponent.getPackageName().equals(activity.getPackageName())) {
            activity.exitGame();
        } else if (!ApiSession.getInstance().isLoggedIn()) {
            activity.goHome();
        }
    }
}
