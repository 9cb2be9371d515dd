/*
 * Plays the startup video full screen and then routes on. onResume wires the completion, prepared
 * and error listeners, then runs StartVideoRunnable, and clearCurrentActivity picks the video URI.
 * applySystemUiFlags ends playback by opening home or OOBE, unless it is told only to finish.
 * Intent extras decide whether back, any key or stick movement may skip ahead. The storage change
 * service is off from creation until the first pause.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.StorageChangeReceiver;
import tv.zalvetra.console.util.SystemProperties;

public class PlayVideoActivity extends OuyaActivity {
    
    VideoView videoView;
    Handler handler;
    Runnable playbackRunnable;
    private boolean canSkipWithButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Kept off while the video screen is up; onPause turns it back on.
        StorageChangeReceiver.setServiceEnabled(this, false);
        
        videoView = (VideoView) findViewById(R.id.movie);
        canSkipWithButton = getIntent().getBooleanExtra("CanSkipVideoWithAButton", false);
        handler = new Handler();
        
        playbackRunnable = new StartVideoRunnable(this);
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));

        playbackRunnable.run();
    }
    
    @Override
    public void onBackPressed() 
    {
        // Without the CanSkipVideoWithAButton extra, back is swallowed because super is never
        // called.
        if (canSkipWithButton) {
            finish();
        }
    }

    final void applySystemUiFlags()
    {
        // With JustFinishOnComplete present the activity only closes; otherwise it stores the
        // first-boot property, or "0" if unset, as video_played before routing on.
        if (!getIntent().hasExtra("JustFinishOnComplete")) {
            SharedPreferences prefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
            String value = SystemProperties.get("ro.runtime.firstboot", "0");
            prefs.edit().putString("video_played", value).apply();
            if (OobeUtils.isOobeComplete(this)) {
                Log.v("PlayVideoActivity", "OOBE already completed, going straight to menu.");
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                Log.v("PlayVideoActivity", "OOBE not completed.  Preparing to launch OOBE.");
                OobeUtils.startOobe(this);
            }
        }
        // Runs on both paths, so the video screen is closed after any routing.
        finish();
    }
    
    @Override
    protected boolean shouldShowHeader()
    {
        return false;
    }
    
    final Uri clearCurrentActivity()
    {
        // Sources in order: a forced-error Java system property yields an unplayable URI, then an
        // explicit VideoUri extra, then a file named by the theme broadcast, and last the video
        // packaged with this app.
        if (System.getProperty(ConfigKey.FORCE_VIDEO_ERROR.name(), "0").equals("1")) {
            return Uri.parse("not_valid");
        } else if (getIntent() != null && getIntent().hasExtra("VideoUri")) {
            return Uri.parse(getIntent().getStringExtra("VideoUri"));
        }
        
        // A null receiver registers nothing; the call returns the last sticky broadcast for this
        // action, or null if there is none.
        Intent intent = registerReceiver(null, new IntentFilter("tv.zalvetra.theme.THEME_UPDATE_ACTION"));
        if (intent != null && intent.hasExtra("VIDEO")) {
            File file = new File(intent.getStringExtra("VIDEO"));
            if (file.exists()) {
                return Uri.fromFile(file);
            } else {
                // A missing theme file is logged, and the code falls through to the packaged
                // video.
                Log.e("PlayVideoActivity", "Failed to find file: " + file.getAbsolutePath());
            }
        }
        
        return Uri.parse("android.resource://" + getPackageName() + "/2131034113");
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the presence of the extra counts; its value is ignored. A skip routes on once.
        if (getIntent().hasExtra("CanSkipVideoWithAnyInput") && !isFinishing()) {
            applySystemUiFlags();
            handled = true;
        }
        // Without the extra, keys go to the superclass as usual.
        return handled || super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (getIntent().hasExtra("CanSkipVideoWithAnyInput")) {
            // Takes the largest absolute reading over six gamepad axes; for example, a stick held
            // at -0.4 on Y gives 0.4, which skips.
            float maxValue = 
                    Math.max(
                    Math.max(
                    Math.max(
                    Math.max(
                    Math.max(
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_X)), 
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_Y))),
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_LTRIGGER))), 
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_Z))), 
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_RZ))), 
                            Math.abs(ev.getAxisValue(MotionEvent.AXIS_RTRIGGER)));
            // Any one of the six axes past 0.25 in either direction skips the video, once.
            if (maxValue > 0.25f && !isFinishing()) {
                applySystemUiFlags();
            }
        }
        // Every generic motion event is consumed, with or without the skip extra, because super is
        // never called.
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Turns back on the storage change service that onCreate turned off.
        StorageChangeReceiver.setServiceEnabled(this, true);
        videoView.setVisibility(View.GONE);
    }
}
