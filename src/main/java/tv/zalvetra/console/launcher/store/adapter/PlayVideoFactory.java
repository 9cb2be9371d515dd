/*
 * Plays a video URL in an OuyaVideoView: URLs matching the Vimeo pattern go to Vimeo.playVideo,
 * and any other URL is parsed and played directly.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.net.Uri;

import java.util.regex.Pattern;

import tv.zalvetra.console.ui.OuyaVideoView;

/**
 * Simple factory class for playing video from different sources.
 */
public class PlayVideoFactory {
    /**
     * Matches the whole string, case-insensitively, for http or https URLs under vimeo.com.
     */
    private static final Pattern VIMEO_PATTERN = Pattern.compile("https?://vimeo.com/.*", Pattern.CASE_INSENSITIVE);

    public static void playVideo(OuyaVideoView videoView, String url, boolean allowSkip) {
        if (VIMEO_PATTERN.matcher(url).matches()) {
            Vimeo.playVideo(videoView, url, allowSkip);
        } else {
            Uri videoUri = Uri.parse(url);
            // allowSkip only reaches the Vimeo route; direct playback ignores it.
            if (videoUri != null && videoView != null) {
                videoView.setVideoURI(videoUri);
                videoView.start();
            }
        }
    }
}
