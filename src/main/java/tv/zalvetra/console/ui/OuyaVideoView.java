/*
 * VideoView that loops playback, keeps its own volume and a saved playback position, and draws a
 * fading progress bar inside the bottom safe-zone margins. It registers itself as the player's
 * prepared and error listener and forwards both to listeners that callers set, so the overridden
 * setters store those instead of replacing it. start and the seek methods set a hide deadline;
 * onDraw draws the bar until then and reposts hideRunnable every 50 ms while it shows. When not
 * playing, getCurrentPosition reports savedPosition, which pause, suspend and the seek methods
 * keep current.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.util.Timer;

import tv.zalvetra.console.util.ColorResources;
import tv.zalvetra.console.util.DimenResources;

public class OuyaVideoView extends VideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    static final String TAG = OuyaVideoView.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private int savedPosition;
    private Timer hideTimer;
    /**
     * Posted by onDraw every 50 ms while the progress bar is showing.
     */
    private Runnable hideRunnable = new InvalidateRunnable(this);
    private float volume = 1.0f;
    /**
     * Uptime deadline for the progress bar. Long.MAX_VALUE keeps it shown with no fade, as pause
     * sets it.
     */
    private long hideAtMillis = Long.MAX_VALUE;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private int barWidth;
    private int barHeight;
    private int marginHorizontal;
    private int marginVertical;

    public OuyaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(ColorResources.black));
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(ColorResources.active_orange));
        marginHorizontal = getResources().getDimensionPixelSize(DimenResources.safe_zone_margin_horizontal);
        marginVertical = getResources().getDimensionPixelSize(DimenResources.safe_zone_margin_vertical);
        barHeight = getResources().getDimensionPixelSize(DimenResources.video_seekbar_height);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // A SurfaceView skips onDraw unless told otherwise; onDraw draws the progress bar.
        setWillNotDraw(false);
        // Calling the super setters makes this view the real receiver. The overrides below only
        // store the caller's listener.
        super.setOnPreparedListener(this);
        super.setOnErrorListener(this);
        setOnGenericMotionListener(new ConsumeMotionListener(this));
    }

    public OuyaVideoView(Context context) {
        this(context, null, 0);
    }

    public OuyaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bar spans the width between the two horizontal margins, e.g. 1920 - 2*96 = 1728.
        barWidth = getWidth() - marginHorizontal * 2;
    }

    public void setVolume(float volume) {
        setVolumeInternal(volume, true);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is always stored, but it reaches the player only when prepared and playing.
     * Otherwise start and onPrepared apply it later, and a player in the wrong state is ignored.
     */
    private void setVolumeInternal(float volume, boolean cancelTimer) {
        if (cancelTimer) {
            cancelHideTimer();
        }

        this.volume = volume;

        if (mediaPlayer != null && isPlaying()) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
            hideTimer = null;
        }
    }

    public void seekBack() {
        // Only acts more than one second in, jumping back five seconds clamped at 0, e.g. 3200
        // gives 0. The bar is shown for 1.5 s either way.
        if (getCurrentPosition() > 1000) {
            int target = Math.max(0, getCurrentPosition() - 5000);
            seekTo(target);
            // Stored so getCurrentPosition reports the target while paused.
            savedPosition = target;
        }
        hideAtMillis = SystemClock.uptimeMillis() + 1500;
        invalidate();
    }

    public void seekForward() {
        // Only acts more than one second before the end. The target is clamped to the duration.
        if (getCurrentPosition() < getDuration() - 1000) {
            int target = Math.min(getCurrentPosition() + 5000, getDuration());
            seekTo(target);
            savedPosition = target;
        }
        hideAtMillis = SystemClock.uptimeMillis() + 1500;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();
        if (now < hideAtMillis) {
            // Full opacity until the last 500 ms, then linear, e.g. 250 ms left gives 250*255/500
            // = 127.
            int alpha = Math.min(255, (int) (Math.min(500, hideAtMillis - now) * 255 / 500));
            backgroundPaint.setAlpha(alpha);
            progressPaint.setAlpha(alpha);
            canvas.drawRect(marginHorizontal, getHeight() - marginVertical - barHeight, marginHorizontal + barWidth, getHeight() - marginVertical, backgroundPaint);
            // Filled width is barWidth times position over duration, in integer math. A duration
            // of 0 or less draws nothing.
            canvas.drawRect(marginHorizontal, getHeight() - marginVertical - barHeight, marginHorizontal + (getDuration() > 0 ? (barWidth * getCurrentPosition()) / getDuration() : 0), getHeight() - marginVertical, progressPaint);
            // Reposting keeps redraws coming while the fade runs. Once now passes hideAtMillis
            // nothing is reposted.
            postDelayed(hideRunnable, 50);
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Runs after super.start so isPlaying can be true and the stored volume reaches the
        // player.
        setVolume(volume);
        // The bar shows for three seconds after starting.
        hideAtMillis = SystemClock.uptimeMillis() + 3000;
    }

    @Override
    public void pause() {
        // The position is captured before super.pause, while isPlaying is still true.
        if (isPlaying()) {
            savedPosition = super.getCurrentPosition();
        }
        // While paused the bar stays fully visible.
        hideAtMillis = Long.MAX_VALUE;
        invalidate();
        super.pause();
    }

    @Override
    public void suspend() {
        if (isPlaying()) {
            savedPosition = super.getCurrentPosition();
        }
        super.suspend();
    }

    @Override
    public int getCurrentPosition() {
        // The seek methods and onDraw go through this, so they see savedPosition when not playing.
        return isPlaying() ? super.getCurrentPosition() : savedPosition;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.mediaPlayer = player;
        setVolume(volume);
        // Playback always loops, and the player's own error listener is then replaced by a
        // MediaErrorListener for this view.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
        if (preparedListener != null) {
            preparedListener.onPrepared(player);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error!  what: " + what + " extra: " + extra);
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returning true marks the error as handled whether or not a caller listener exists.
        return true;
    }
}
