/*
 * Logs each playback error. If the media server died, it schedules the activity's playbackRunnable
 * again after 500 ms; any other error reapplies the system UI flags instead.
 */
package tv.zalvetra.console.launcher.startup;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final PlayVideoActivity activity;

    VideoErrorListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("PlayVideoActivity",
                "Error occurred: " + what + " (extra " + extra + ")");
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            activity.handler.postDelayed(activity.playbackRunnable, 500);
        } else {
            activity.applySystemUiFlags();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
