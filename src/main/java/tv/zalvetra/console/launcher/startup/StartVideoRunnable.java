/*
 * Takes the video Uri returned by the activity's clearCurrentActivity call, sets it on the
 * activity's VideoView and starts playback at once.
 */
package tv.zalvetra.console.launcher.startup;

import android.net.Uri;

class StartVideoRunnable implements Runnable {
    final PlayVideoActivity activity;

    StartVideoRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Uri videoFile = activity.clearCurrentActivity();
        activity.videoView.setVideoURI(videoFile);
        activity.videoView.start();
    }
}
