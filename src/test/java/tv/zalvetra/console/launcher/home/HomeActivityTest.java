/*
 * Robolectric tests of the choices the home screen makes at start-up and of what it shows when it
 * stays up. Depending on earlier state, home either finishes and starts another screen (the boot
 * video, or setup at a given stage) or stays. When it stays, it shows its menu, featured row and
 * system message, or only a not-supported dialog. videoPlayed writes the preference that marks the
 * boot video as played, and tests expecting the normal screen call it first. texts gathers the
 * visible texts of a view tree in order.
 */
package tv.zalvetra.console.launcher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.startup.PairControllersActivity;
import tv.zalvetra.console.launcher.startup.PlayVideoActivity;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land-television")
public class HomeActivityTest {
    /**
     * Set again before every test, since Robolectric gives each test a new application.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Intent home() {
        // ACTION_MAIN with CATEGORY_HOME is the intent the system uses to show the home screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private void videoPlayed() {
        // what the boot video leaves behind for this boot (ro.runtime.firstboot is unset: 0)
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putString("video_played", "0").commit();
    }

    private static void settle() {
        Settle.quiet();
    }

    private static List<String> texts(View v, List<String> out) {
        // Views that are invisible or gone are skipped together with their whole subtree, so
        // hidden entries never reach the list.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void showsMenuFeaturedRowAndSystemMessage() {
        videoPlayed();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();
        settle();

        assertTrue(!home.isFinishing());
        List<String> menu = texts(home.menuGrid, new ArrayList<String>());
        // Comparing the list's toString checks the exact order and count of the menu entries at
        // once.
        assertEquals("[Play, DISCOVER, MAKE, MANAGE]", menu.toString());
        assertEquals(3, home.featuredAdapter.size());
        assertEquals("Servers are back after maintenance", home.systemMessageView.getText().toString());
    }

    @Test
    public void menuAndYButtonOpenTheirScreens() {
        videoPlayed();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();
        settle();

        // Position 1 is the second menu entry, DISCOVER, and clicking it starts the discover URI.
        home.menuGrid.getLayoutManager().findViewByPosition(1).performClick();
        Intent discover = shadowOf(home).getNextStartedActivity();
        assertEquals("ouya://launcher/discover", discover.getDataString());

        // Y pressed on home opens the guide activity directly.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void withoutControllersPairingOpensAfterTwoMinutes() {
        videoPlayed();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home()).setup();
        HomeActivity home = controller.get();
        settle();
        // leaving home for another screen and coming back does not hasten it
        controller.pause().resume().pause().resume();
        settle();
        // Drains every start recorded so far, so the checks below see only what the timer starts.
        while (shadowOf(home).peekNextStartedActivity() != null) {
            shadowOf(home).getNextStartedActivity();
        }

        // After 100 seconds nothing has started; 25 more (125 in all) pass the two-minute mark,
        // and the pairing screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(100));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        assertEquals(PairControllersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootVideoComesFirst() {
        // Without videoPlayed the preference is missing, so home finishes at once and starts
        // PlayVideoActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();

        assertTrue(home.isFinishing());
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutASessionOnlyTheNotSupportedDialogShows() {
        ApiSession.getInstance().init(app, new Bundle()); // no developer id: no session
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();

        assertTrue(!home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity()); // not even the boot video
        // The not-supported dialog is found by its "dialog" tag, and it is the only thing home
        // shows in this state, even though videoPlayed was not called.
        assertTrue(home.getFragmentManager().findFragmentByTag("dialog") instanceof NotSupportedDialogFragment);
    }

    @Test
    public void unfinishedSetupIsResumedInstead() {
        videoPlayed();
        ContentValues status = new ContentValues();
        status.put("device_provisioned", 0);
        // Setting device_provisioned to 0 through the setup status provider marks setup as
        // unfinished.
        app.getContentResolver().update(Uri.parse("content://tv.zalvetra.oobe.status.provider/values/status"), status, null, null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();

        assertTrue(home.isFinishing());
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals("tv.zalvetra.oobe.OOBEController", setup.getComponent().getClassName());
        // The setup intent carries -1 as its override stage; the default 0 given here would show
        // the extra was missing.
        assertEquals(-1, setup.getIntExtra("tv.zalvetra.oobe.override_starting_stage", 0));
    }

    @Test
    public void withoutAnAccountSetupStartsAtItsAccountStage() {
        videoPlayed();
        AccountManager accounts = AccountManager.get(app);
        // Every account of Host.ACCOUNT_TYPE is removed, leaving the console with none, while
        // device_provisioned is left as it was.
        for (Account a : accounts.getAccountsByType(Host.ACCOUNT_TYPE)) {
            accounts.removeAccountExplicitly(a);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home()).setup().get();

        assertTrue(home.isFinishing());
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals("tv.zalvetra.oobe.OOBEController", setup.getComponent().getClassName());
        // Setup is started with override stage 5, not the -1 used when setup is unfinished.
        assertEquals(5, setup.getIntExtra("tv.zalvetra.oobe.override_starting_stage", 0));
    }
}
