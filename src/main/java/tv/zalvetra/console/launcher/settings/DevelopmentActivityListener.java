/*
 * Action that, when performed, calls onActiveChanged(true) on its DevelopmentActivity.
 */
package tv.zalvetra.console.launcher.settings;

class DevelopmentActivityListener implements Action {
    final DevelopmentActivity activity;

    DevelopmentActivityListener(DevelopmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        activity.onActiveChanged(true);
    }
}
