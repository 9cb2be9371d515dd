/*
 * Turns on looping once the video is prepared if the activity's launching intent has a Loop extra;
 * only the key's presence counts, not its value.
 */
package tv.zalvetra.console.launcher.startup;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayVideoActivity activity;

    VideoPreparedListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (activity.getIntent().hasExtra("Loop")) {
            player.setLooping(true);
        }
    }
}
