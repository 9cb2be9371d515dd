/*
 * Runnable that finishes the agreements activity; it is posted through the activity's main-looper
 * handler once a result has been sent.
 */
package tv.zalvetra.console.launcher.agreements;

class AgreementsFinisher implements Runnable {
    final AgreementsActivity activity;

    AgreementsFinisher(AgreementsActivity activityy) {
        activity = activityy;
    }
    
    public void run() {
        activity.finish();
    }
}
