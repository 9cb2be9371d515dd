/*
 * Plays the attract loop video full screen in a VideoView, with LoopPreparedListener looping it.
 * Any key or generic motion event sends the user to HomeActivity in a cleared task and finishes
 * this activity.
 */
package tv.zalvetra.console.launcher.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.console.util.ConfigManager;

public class PlayAttractLoop extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(ConfigManager.getAttractLoopFilename());
        videoView.setOnPreparedListener(new LoopPreparedListener(this));

        setContentView(videoView);
    }

    private void returnToHome() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // Clearing the task leaves HomeActivity alone in its new task.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        returnToHome();
        // The event is still passed on after leaving.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        returnToHome();
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Not available from the attract loop.
    }
}
