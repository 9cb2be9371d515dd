/*
 * Posted to the UI thread by ContentResultListener, it passes the search results to the activity's
 * showMods.
 */
package tv.zalvetra.console.launcher.play;

import java.util.List;

class ResultsRunnable implements Runnable {
    final ContentResultListener listener;
    final List results;

    ResultsRunnable(ContentResultListener listener, List results) {
        this.listener = listener;
        this.results = results;
    }

    @Override
    public void run() {
        listener.activity.showMods(listener.activity, results);
    }
}
