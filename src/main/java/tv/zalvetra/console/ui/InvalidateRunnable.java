/*
 * Calls invalidate on the held OuyaVideoView when run, so a redraw request can be queued as a
 * Runnable.
 */
package tv.zalvetra.console.ui;

class InvalidateRunnable implements Runnable {
    final OuyaVideoView videoView;

    InvalidateRunnable(OuyaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        videoView.invalidate();
    }
}
