/*
 * Once the video is prepared, turns on looping and starts playback, so the attract video repeats
 * while the activity is shown.
 */
package tv.zalvetra.console.launcher.play;

import android.media.MediaPlayer;

class LoopPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayAttractLoop loop;

    LoopPreparedListener(PlayAttractLoop loop) {
        this.loop = loop;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        mp.start();
    }
}
