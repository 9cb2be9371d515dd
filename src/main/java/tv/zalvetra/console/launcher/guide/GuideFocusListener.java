/*
 * Passes each focus change on to the guide menu, then shows the legend whenever a view gains
 * focus; losing focus only updates the menu.
 */
package tv.zalvetra.console.launcher.guide;

import android.view.View;

class GuideFocusListener implements View.OnFocusChangeListener {
    final GuideActivity activity;

    GuideFocusListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.menuView.onFocusChange(v, hasFocus);
        if (hasFocus) {
            activity.showLegend();
        }
    }
}
