/*
 * Guide action whose perform sends the user home through the activity's goToHomeActivity.
 */
package tv.zalvetra.console.launcher.guide;

class ContinueAction extends GuideAction {
    final GuideActivity activity;

    ContinueAction(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        activity.goToHomeActivity();
    }
}
