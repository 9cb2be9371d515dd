/*
 * Stops the owning FocusAnimationHelper's animation whenever its View detaches from the window;
 * attaching does nothing, so restarting needs start().
 */
package tv.zalvetra.console.widgets.util;

import android.view.View;

class FocusAttachListener implements View.OnAttachStateChangeListener {

    final FocusAnimationHelper helper;

    FocusAttachListener(FocusAnimationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        helper.stop();
    }
}
