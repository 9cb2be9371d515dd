/*
 * Forwards three broadcasts to the shared ConnectivityPollService and then wakes its polling loop.
 * A system connectivity change sets stopped, so the next pass checks at once. The pause and resume
 * download actions turn resumeEnabled off or on, which decides whether the loop checks at all.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Receiver for wake-up intents
 */
class ConnectivityReceiver extends BroadcastReceiver {

    final ConnectivityPollService poller;
    
    ConnectivityReceiver(ConnectivityPollService poller) {
        this.poller = poller;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored and leaves the loop asleep.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            poller.stopped = true;
            poller.wakePoll();
        } else if("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS".equals(intent.getAction())) {
            poller.resumeEnabled = false;
            poller.wakePoll();
        } else if("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS".equals(intent.getAction())) {
            poller.resumeEnabled = true;
            poller.wakePoll();
        }
    }
}
