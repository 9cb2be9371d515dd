/*
 * Finds the playable streams of a video through the video API and starts the best-sized one in the
 * given view. The constructor sends the request through Ion at once, and the completion callback
 * does all the work. doInBackground only returns null. The callback parses the JSON into
 * VideoData, keeps mp4 files with a nonzero width, sorts them by width and picks one against the
 * size of the view, or of the display when high resolution is forced.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CancellationException;

import tv.zalvetra.console.ui.OuyaVideoView;
import tv.zalvetra.console.util.MiscUtil;

class PlayVideoTask extends AsyncTask<Void, Void, Void> {

    private Uri mURI;
    final boolean mForceHighResVideo;

    OuyaVideoView mVideoView;

    public PlayVideoTask(OuyaVideoView videoView, String videoUrl, boolean forceHighResVideo) {
        mVideoView = videoView;
        mURI = Uri.parse(videoUrl);
        mForceHighResVideo = forceHighResVideo;

        // The last path segment of the address fills the first placeholder of the format and the
        // client id fills the second.
        String apiUrl = String.format(Vimeo.API_URL_FORMAT, mURI.getLastPathSegment(), Vimeo.CLIENT_ID);
        MiscUtil.logDebug(Vimeo.LOG_TAG, "Getting video from: " + apiUrl);

        Builders.Any.B builder = Ion.with(videoView.getContext()).load(apiUrl).addHeader(Vimeo.HTTP_ACCEPT, Vimeo.ACCEPT_VALUE);

        ResponseFuture<String> asString = builder.asString();
        asString.setCallback(new FutureCallback<String>() {
            public void onCompleted(Exception e, String json) {
                if (e != null) {
                    // A cancelled load ends here quietly, while any other error is logged and then
                    // falls through to the null-body check below.
                    if (e instanceof CancellationException) {
                        Log.i(Vimeo.LOG_TAG, "Loading of video cancelled.");
                        return;
                    } else {
                        Log.e(Vimeo.LOG_TAG, "Error getting video: ", e);
                    }
                }
                // Nothing happens when there is no body or once the view has been removed from its
                // parent.
                if (json == null || mVideoView.getParent() == null) {
                    return;
                }
                ArrayList<VimeoFile> parsedFiles = new ArrayList<VimeoFile>();


                try {
                    VideoData data = JSON.parseObject(json, VideoData.class);
                    if (data != null && data.files != null && data.files.length > 0) {
                        for (VimeoFile file : data.files) {
                            if (file.type != null && file.type.contains("mp4") && file.width != 0) {
                                parsedFiles.add(file);

                                MiscUtil.logDebug(Vimeo.LOG_TAG, "Found stream of dimension " + file.width + "x" + file.height);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    Log.e(Vimeo.LOG_TAG, "Error parsing json: " + json, ex);
                    return;
                }

                // sort the parsed files from smallest to largest
                Collections.sort(parsedFiles);

                // now pick the widest one that still fits our desired width
                VimeoFile bestFile = null;
                // A view that has not been laid out yet reports 0, so no file fits and the
                // narrowest one is kept.
                int desiredWidth = mVideoView.getWidth();
                int desiredHeight = mVideoView.getHeight();

                if (mForceHighResVideo) {
                    MiscUtil.logDebug(Vimeo.LOG_TAG, "Forcing high res video...");
                    // use the full display size instead of the view size

                    WindowManager wm = (WindowManager) mVideoView.getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();

                    Point size = new Point();
                    display.getSize(size);

                    desiredWidth = size.x;
                    desiredHeight = size.y;
                }

                // Because the list is ascending, the first file seeds the choice and a later file
                // replaces it only when it is wider and still within desiredWidth. The result is
                // the widest file that fits, or the narrowest overall when none fits. For example,
                // widths 640, 1280 and 1920 with desiredWidth 1280 pick 1280, and with
                // desiredWidth 600 they pick 640. Height is only logged.
                for (VimeoFile file : parsedFiles) {
                    if (bestFile == null || (file.width <= desiredWidth && file.width > bestFile.width)) {
                        bestFile = file;
                    }
                }

                if (bestFile != null) {
                    // Playback starts only if the view is shown on screen at this moment;
                    // otherwise the chosen stream is dropped.
                    if (mVideoView.isShown()) {
                        MiscUtil.logDebug(Vimeo.LOG_TAG, "Desired size is " + desiredWidth + "x" + desiredHeight);
                        MiscUtil.logDebug(Vimeo.LOG_TAG, "Chose stream with size " + bestFile.width + "x" + bestFile.height);

                        mVideoView.setVideoURI(Uri.parse(bestFile.link));
                        mVideoView.start();
                    }
                }
            }
        });
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

}
