/*
 * Decline-button handler that has the activity send a negative result with no agreements, dismiss
 * its dialog and finish.
 */
package tv.zalvetra.console.launcher.agreements;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {
    final AgreementsActivity activity;
    
    DeclineClickListener(AgreementsActivity activityy) {
        activity = activityy;
    }
    
    public void onClick(View v) {
        activity.clearCurrentActivity();
    }
}
