/*
 * Runnable that puts the activity's guide fragment into the guide_fragment container, first giving
 * it unusedString as its content rating; it does nothing once the activity is finishing.
 */
package tv.zalvetra.console.launcher.guide;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import tv.zalvetra.console.R;

class FragmentSwapTask implements Runnable {
    final GuideActivity activity;

    FragmentSwapTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // sanity check
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        activity.guideFragment.setContentRating(activity.unusedString);
        ft.replace(R.id.guide_fragment, activity.guideFragment);
        ft.commit();
    }
}
