/*
 * An ArrayAdapter whose items are DetailsInfo.MediaTile objects, used to build the media views for
 * a details page. Each tile's type string selects the view: an ImageView loaded through Ion, or an
 * OuyaVideoView started by PlayVideoFactory. A video view shows black until its player is
 * prepared, and then its background turns transparent. When a video finishes, it is set to loop
 * and restarted, and then the listener passed to the constructor is told. Video tiles need the
 * context to be a DetailsActivity.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.store.DetailsActivity;
import tv.zalvetra.console.ui.OuyaVideoView;

public class DetailsMediaAdapter extends ArrayAdapter<Object> {
    /**
     * These values are the view-type ids reported to the list, and they must stay below
     * TYPE_COUNT.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public static final String MEDIA_TYPE_IMAGE = "image";
    public static final String MEDIA_TYPE_VIDEO = "video";

    private static final int TYPE_COUNT = 2;

    /**
     * Volume is applied only when a video view is first created, so recycled views keep whatever
     * volume they had.
     */
    private float mDefaultVolume = 0.0f;
    private boolean mForceHighResVideo = false;

    // Video complete listener
    OnCompletionListener mVideoCompleteListener;
    private OnFocusChangeListener mFocusChangeListener;

    /**
     * An inner class, so onCompletion reaches the outer adapter's listener. That listener must be
     * non-null, or every completion throws.
     */
    class VideoCompletionListener implements OnCompletionListener {
        final DetailsMediaAdapter adapter;

        VideoCompletionListener(DetailsMediaAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.setLooping(true);
            mp.start();
            mVideoCompleteListener.onCompletion(mp);
        }

    }

    public DetailsMediaAdapter(
        Context context,
        OnCompletionListener onVideoCompleteListener,
        OnFocusChangeListener onFocusChangeListener
    ) {
        // The layout resource id is 0 because getView builds views in code rather than inflating
        // them.
        super(context, 0);
        mVideoCompleteListener = onVideoCompleteListener;
        mFocusChangeListener = onFocusChangeListener;
    }

    public void setDefaultVideoVolume(float defaultVideoVolume) {
        mDefaultVolume = defaultVideoVolume;
    }

    public void setForceHighResVideo(boolean highResVideo) {
        mForceHighResVideo = highResVideo;
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position, or a tile type other than "image" or "video", gives -1.
        // tile.type must be non-null.
        if (position >= 0 && position < getCount()) {
            DetailsInfo.MediaTile tile = (DetailsInfo.MediaTile) getItem(position);
            if (tile.type.equals(MEDIA_TYPE_IMAGE))
                return TYPE_IMAGE;
            else if (tile.type.equals(MEDIA_TYPE_VIDEO))
                return TYPE_VIDEO;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        int type = getItemViewType(position);

        // A recycled convertView is reused as it is, relying on the list to hand back only views
        // of the same item type.
        if (convertView == null) {
            Context context = getContext();
            switch (type) {
                case TYPE_IMAGE:
                    retView = new ImageView(context);
                    break;

                case TYPE_VIDEO:
                    // The cast throws unless the adapter was created with a DetailsActivity
                    // context.
                    DetailsActivity activity = (DetailsActivity) context;
                    // Focus is read before the video view is built and passed to doRequestFocus
                    // afterwards, so whichever view held focus on entry asks for it again.
                    View viewFocus = activity.getCurrentFocus();
                    retView = new OuyaVideoView(context);
                    retView.setBackgroundResource(R.color.black); // black until the video is prepared

                    ((OuyaVideoView) retView).setVolume(mDefaultVolume);
                    ((OuyaVideoView)retView).setOnPreparedListener(new VideoPreparedListener(this, retView));
                    ((OuyaVideoView)retView).setOnCompletionListener(new VideoCompletionListener(this));

                    if (viewFocus != null) {
                        activity.doRequestFocus(viewFocus);
                    }
                    break;

                default:
                    // For an unknown tile type, no view is produced and null is returned.
                    return null;
            }
        } else {
            retView = convertView;
        }
        // The layout params are replaced on every bind, making the view fill its parent, centered.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        retView.setLayoutParams(params);

        // The views never take focus themselves, yet they still carry the caller's focus listener.
        retView.setFocusable(false);
        retView.setFocusableInTouchMode(false);
        retView.setOnFocusChangeListener(mFocusChangeListener);
        DetailsInfo.MediaTile tile = (DetailsInfo.MediaTile) getItem(position);
        String url = null;
        switch (type) {
            case TYPE_IMAGE:
                // The full-size image is used when present, and the thumbnail otherwise. tile.urls
                // must be non-null.
                url = tile.urls.full != null ? tile.urls.full : tile.urls.thumbnail;
                Ion.with((ImageView)retView)
                    .fadeIn(false)
                    .load(url);
                break;
            case TYPE_VIDEO:
                // Playback is started again on every bind, including when a recycled view is
                // bound.
                PlayVideoFactory.playVideo((OuyaVideoView)retView, tile.url, mForceHighResVideo);

                break;
        }
        return retView;
    }

    /**
     * A static class, so it holds only the view it clears, plus the adapter reference.
     */
    static class VideoPreparedListener implements OnPreparedListener {
        final DetailsMediaAdapter adapter;
        private View mView;

        public VideoPreparedListener(DetailsMediaAdapter adapter, View view) {
            this.adapter = adapter;
            mView = view;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // the video is ready, so the black background can go
            mView.setBackgroundResource(android.R.color.transparent);
        }
    }
}
