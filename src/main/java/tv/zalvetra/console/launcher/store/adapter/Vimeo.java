/*
 * Holds the request constants for the video API and starts a stream lookup for a view.
 * PlayVideoTask's constructor already sends the request before the task runs on the shared thread
 * pool.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.os.AsyncTask;

import tv.zalvetra.console.ui.OuyaVideoView;

public class Vimeo {
    static final String API_URL_FORMAT = "https://api.vimeo.com/videos/%s?client_id=%s";
    static final String ACCEPT_VALUE = "application/vnd.vimeo.*+json;version=2.5";
    static final String HTTP_ACCEPT = "Accept";
    static final String CLIENT_ID = "YOUR_VIMEO_CLIENT_ID";

    public static void playVideo(OuyaVideoView videoView, String videoUrl, boolean forceHighResVideo ) {
        PlayVideoTask task = new PlayVideoTask(videoView, videoUrl, forceHighResVideo);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static final String LOG_TAG = "VIMEO";
}
