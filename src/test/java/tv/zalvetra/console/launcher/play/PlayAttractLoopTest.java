package tv.zalvetra.console.launcher.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PlayAttractLoopTest {

    /** The attract-loop service's broadcast opens the loop; any key then leaves it for home. */
    @Test
    public void broadcastOpensLoopAndAKeyGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AttractLoopReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayAttractLoop.class.getName(), started.getComponent().getClassName());

        ActivityController<PlayAttractLoop> loop = Robolectric.buildActivity(PlayAttractLoop.class, started).setup();
        loop.get().onBackPressed();
        assertTrue(!loop.get().isFinishing());
        loop.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(loop.get().isFinishing());
        Intent home = shadowOf(loop.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Home in kiosk mode hands the attract-loop flag to the recent games list, which opens the loop. */
    @Test
    public void recentListWithTheFlagOpensLoop() {
        Intent recent = new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/play/recent")).putExtra("SHOW_ATTRACT_LOOP", true);
        PlayBucketActivity list = Robolectric.buildActivity(PlayBucketActivity.class, recent).setup().get();
        assertEquals(PlayAttractLoop.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
