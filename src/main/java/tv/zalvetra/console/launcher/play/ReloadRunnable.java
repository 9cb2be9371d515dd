/*
 * A Runnable that calls loadItems on its PlayBucketActivity; it is handed to the purchase fetch.
 */
package tv.zalvetra.console.launcher.play;

class ReloadRunnable implements Runnable {
    final PlayBucketActivity activity;

    ReloadRunnable(PlayBucketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.loadItems();
    }
}
