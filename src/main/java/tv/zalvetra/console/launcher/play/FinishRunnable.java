/*
 * A Runnable that finishes the given PlayBucketActivity; it is passed as the dismiss action of the
 * no-purchases dialog.
 */
package tv.zalvetra.console.launcher.play;

class FinishRunnable implements Runnable {
    final PlayBucketActivity activity;

    FinishRunnable(PlayBucketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
