/*
 * Shows the activity's indicator when the description is taller than its scrollable area, then
 * refreshes the animators.
 */
package tv.zalvetra.console.launcher.store;

import android.view.View;

class DetailsLayoutRunnable implements Runnable {
    final DetailsActivity activity;
    
    DetailsLayoutRunnable(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Needs measured heights from a finished layout. It only ever shows the indicator, never
        // hides it.
        if (activity.descriptionView.getMeasuredHeight() - activity.scrollableContent.getMeasuredHeight() > 0)
            activity.indicatorContainer.setVisibility(View.VISIBLE);
        activity.updateAnimators();
    }
}
