/*
 * A Runnable that finishes the given PlayActivity; it is used as the dismiss action of the
 * no-games dialog.
 */
package tv.zalvetra.console.launcher.play;

class ActivityFinisher implements Runnable {
    final PlayActivity activity;

    ActivityFinisher(PlayActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.finish();
    }
}
