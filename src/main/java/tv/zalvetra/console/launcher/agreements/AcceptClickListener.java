/*
 * Accept-button handler for the agreement dialog: marks the required marketplace version as
 * accepted in the activity's agreement JSON, then has the activity report acceptance and finish.
 */
package tv.zalvetra.console.launcher.agreements;

import android.view.View;

import org.json.JSONException;

class AcceptClickListener implements View.OnClickListener {
    final AgreementsActivity activity;
    
    AcceptClickListener(AgreementsActivity activityy) {
        activity = activityy;
    }
    
    public void onClick(View v) {
        try {
            activity.agreementJson.put("marketplace", activity.mRequiredMarketplaceVersion);
        } catch (JSONException e) {
            // do nothing
        }
        
        activity.applySystemUiFlags();
    }
}
