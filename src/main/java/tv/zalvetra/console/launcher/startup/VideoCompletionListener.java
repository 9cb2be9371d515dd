/*
 * When playback reaches its end, stops the player and then reapplies the video activity's system
 * UI flags.
 */
package tv.zalvetra.console.launcher.startup;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayVideoActivity activity;

    VideoCompletionListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.stop();
        activity.applySystemUiFlags();
    }
}
