/*
 * Robolectric tests of what the guide does when it opens over another app, which is named by the
 * "from" ComponentName extra, and of two of its menu actions. GuideTests.install and
 * GuideTests.open put a game in place and show the guide over it with controller input. over
 * builds a guide only through create, to check whether it refuses at once. Results are read from
 * what Robolectric records: broadcasts sent through the application, the next started activity,
 * the latest dialog or toast, and isFinishing.
 */
package tv.zalvetra.console.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class GuideActivityTest {
    /**
     * Used both as the package to install and as the "from" package; GuideTests.install turns it
     * into an apk file name with a version suffix.
     */
    static final String GAME = "tv.zalvetra.sample.skyracer";

    /** Guide over a game: Exit game asks first, then tells the system to end the game and goes home. */
    @Test
    public void exitGameAfterConfirm() {
        Application app = RuntimeEnvironment.getApplication();
        GuideTests.install(GAME, "1.2");
        GuideActivity guide = GuideTests.open(GAME).get();
        assertEquals(guide.getString(R.string.guide_return_game), guide.returnView.getText().toString());
        // The guide opens with Return selected, so the key presses below start from that entry.
        assertEquals(R.id.guide_return, guide.menuView.getCurrentSelection().getId());

        // buy now is off for a free game, so down moves from Return to Exit game
        GuideTests.press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.guide_exit_game, guide.menuView.getCurrentSelection().getId());
        GuideTests.press(guide, KeyEvent.KEYCODE_BUTTON_A);
        // getLatestDialog gives the most recently created dialog; the cast fails if the A press
        // showed a dialog of another type.
        OuyaAlertDialog confirm = (OuyaAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Clicking the positive button runs its listener; settle lets posted work finish before
        // the broadcasts are read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTests.settle();

        Intent exit = null;
        // Every broadcast sent so far is scanned and the last one with the exit action is kept, so
        // unrelated broadcasts cannot satisfy the check.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("tv.zalvetra.intent.action.EXIT_GAME".equals(i.getAction())) {
                exit = i;
            }
        }
        assertNotNull(exit);
        // The exit broadcast names the game by a ComponentName extra, and only its package is
        // compared.
        assertEquals(GAME, ((ComponentName) exit.getParcelableExtra("component")).getPackageName());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(guide.isFinishing());
    }

    /** The guide never opens over the setup program or the framework's own screens. */
    @Test
    public void disabledOverSetup() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GuideActivity.class);
        intent.putExtra("from", new ComponentName("tv.zalvetra.oobe", "tv.zalvetra.oobe.OOBEController"));
        // Only create runs, because the refusal must happen there; isFinishing being true means
        // finish() was called during onCreate.
        GuideActivity guide = org.robolectric.Robolectric.buildActivity(GuideActivity.class, intent).create().get();
        assertTrue(guide.isFinishing());
        // The toast's view is searched for the toast_text id and its text is compared with the
        // guide_disabled string.
        android.widget.TextView toast = (android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(guide.getString(R.string.guide_disabled), toast.getText().toString());
    }

    /** Power off controller: the controller that pressed the keys is told to turn off, and the guide closes. */
    @Test
    public void powerOffController() {
        Application app = RuntimeEnvironment.getApplication();
        GuideTests.install(GAME, "1.2");
        GuideActivity guide = GuideTests.open(GAME).get();
        // The Power off controller entry is selected directly by its index, so the test does not
        // depend on which entries sit between it and Return.
        guide.menuView.select(guide.menuView.findChildIndex(guide.findViewById(R.id.guide_power_off_controller)), false);
        GuideTests.press(guide, KeyEvent.KEYCODE_BUTTON_A);
        Intent off = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("tv.zalvetra.controller.action.TURN_OFF".equals(i.getAction())) {
                off = i;
            }
        }
        assertNotNull(off);
        // GuideTests.press builds its key events with device id 0, so a turn-off broadcast naming
        // device 0 shows the guide passes on the id of the device that pressed A; -1 would mean
        // the extra is missing.
        assertEquals(0, off.getIntExtra("INPUT_DEVICE_ID", -1));
        assertTrue(guide.isFinishing());
    }

    static GuideActivity over(ComponentName from) {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike GuideTests.open, this sends no connectivity broadcast, leaves touch mode alone
        // and stops after create, which is enough for checks that happen in onCreate.
        Intent intent = new Intent(app, GuideActivity.class).putExtra("from", from);
        return org.robolectric.Robolectric.buildActivity(GuideActivity.class, intent).create().get();
    }

    /** Of the framework's own screens only its in-app purchase screen may have the guide. */
    @Test
    public void frameworkScreensRefusedButItsPurchaseScreen() {
        assertTrue(over(new ComponentName("tv.zalvetra", "tv.zalvetra.console.service.SettingsActivity")).isFinishing());
        android.widget.TextView toast = (android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guide_disabled), toast.getText().toString());

        // The purchase screen in the same package is the one exception, and the guide stays open
        // over it.
        assertTrue(!over(new ComponentName("tv.zalvetra", "tv.zalvetra.console.service.iap.ui.IapPurchaseActivity")).isFinishing());
    }

    /** Without a console account the guide sends the player home. */
    @Test
    public void noAccountGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // With every account removed from the shadow AccountManager, the guide starts a home
        // intent and finishes.
        shadowOf(android.accounts.AccountManager.get(app)).removeAllAccounts();
        GuideActivity guide = over(new ComponentName(GAME, GAME + ".MainActivity"));
        assertTrue(guide.isFinishing());
        assertTrue(shadowOf(guide).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
