/*
 * Tests of PlayVideoActivity cover which video it plays and what follows when playback ends, fails
 * or is skipped. The video is the bundled boot video, a "VideoUri" extra, or the path from the
 * theme's sticky broadcast. What follows can be recording "video_played" in launcher_prefs,
 * starting HomeActivity or the setup controller, or just finishing. Playback is driven by calling
 * the listeners the shadow VideoView keeps, so no media is decoded. The last test chains
 * HomeActivity and PlayVideoActivity through a first boot of a console that is not set up.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowVideoView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PlayVideoActivityTest {
    @Test
    public void playsTheBundledVideoThenRecordsItAndGoesHome() {
        // The "video_played" value checked below equals this boot marker, which ties the record to
        // this boot.
        ShadowSystemProperties.override("ro.runtime.firstboot", "1");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.movie);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.boot_video, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Calling the completion listener directly ends playback at once.
        shadow.getOnCompletionListener().onCompletion(new MediaPlayer());

        assertEquals("1", activity.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getString("video_played", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The activity finishes right after starting home, so it does not stay on the back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStickPushSkipsTheVideoOnce() {
        // Only with this extra does any input, stick motion included, skip the video.
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("CanSkipVideoWithAnyInput", true)).setup().get();
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        // X at 0.8 is a push well off centre; together with SOURCE_JOYSTICK and ACTION_MOVE it
        // makes a stick event.
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.8f);
        // a push of the stick comes as a run of motion events
        for (int i = 0; i < 3; i++) {
            // The arguments are down time 0, event time i, one pointer, no meta or button state,
            // precision 1 on both axes, device 0, no edge flags, the joystick source and no flags.
            activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 1, properties, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        }

        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Three events start home only once; after the first skip, later motion starts nothing
        // more.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playsTheGivenVideoAndOnlyClosesWhenAskedTo() {
        Intent intent = new Intent().putExtra("VideoUri", "file:///sdcard/theme.mp4").putExtra("JustFinishOnComplete", true);
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) activity.findViewById(R.id.movie));
        assertEquals("file:///sdcard/theme.mp4", shadow.getVideoURIString());

        // An error with JustFinishOnComplete set only finishes the activity: nothing is started
        // and no "video_played" is written.
        shadow.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(null, activity.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getString("video_played", null));
    }

    @Test
    public void playsTheThemesVideoWhenItExists() throws Exception {
        File video = File.createTempFile("theme", ".mp4");
        video.deleteOnExit();
        // The broadcast is sticky, so the activity still receives the theme's video path at setup
        // although it was sent earlier.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("tv.zalvetra.theme.THEME_UPDATE_ACTION").putExtra("VIDEO", video.getPath()));
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        assertEquals(Uri.fromFile(video).toString(), shadowOf((VideoView) activity.findViewById(R.id.movie)).getVideoURIString());
    }

    @Test
    public void aFirstBootPlaysTheVideoOnceThenStartsSetup() {
        // a new boot of a console not yet set up
        ShadowSystemProperties.override("ro.runtime.firstboot", "7");
        ContentValues notProvisioned = new ContentValues();
        // device_provisioned set to 0 in the setup status provider marks the console as not
        // provisioned.
        notProvisioned.put("device_provisioned", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse("content://tv.zalvetra.oobe.status.provider/values/status"), notProvisioned, null, null);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The first home start of this boot launches the video, and the test builds the video
        // activity from that same intent.
        Intent video = shadowOf(first).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get();
        shadowOf((VideoView) activity.findViewById(R.id.movie)).getOnCompletionListener().onCompletion(new MediaPlayer());
        // When the video ends on a console that is not provisioned, the setup controller is
        // started instead of home.
        assertEquals("tv.zalvetra.oobe.OOBEController", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the video is not played twice in one boot: home goes on to setup
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The second home start on the same boot marker skips the video and goes straight to the
        // setup controller.
        assertEquals("tv.zalvetra.oobe.OOBEController", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
