/*
 * Logs MediaPlayer errors with their what and extra codes under the video view's tag. It returns
 * false, so MediaPlayer treats the error as unhandled and goes on to call its completion listener.
 */
package tv.zalvetra.console.ui;

import android.media.MediaPlayer;
import android.util.Log;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final OuyaVideoView videoView;

    MediaErrorListener(OuyaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(OuyaVideoView.TAG, "MP Error occurred: what: " + what + " extra: " + extra);
        return false;
    }
}
