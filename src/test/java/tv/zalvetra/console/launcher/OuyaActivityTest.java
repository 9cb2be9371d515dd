/*
 * Tests the frame that every launcher screen gets from OuyaActivity, using Screen, a minimal
 * subclass showing the system settings layout. The first test checks what the frame shows: title,
 * controller legend, signed-in user name, one icon per controller with its battery state,
 * background, and status overlay. Later tests check how keyboard keys are mapped and that dpad
 * focus moves with a sound. The last one checks that the menu position comes back in a new
 * instance of the screen.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.console.R;
import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.util.SoundResources;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land-television")
public class OuyaActivityTest {
    /** A launcher screen: a menu laid out in the frame every screen gets. */
    public static class Screen extends OuyaActivity {
        /**
         * Adds only a layout; everything else comes from OuyaActivity, and ConsoleConfigsTest uses
         * it as a plain launcher screen.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_system_settings);
        }
    }

    private static KeyEvent key(int action, int code, InputDevice device) {
        // Builds a keyboard-source event carrying the device id, or 0 when there is none. The
        // shadow then attaches the device itself, because getDevice would otherwise look it up by
        // id.
        KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, device == null ? 0 : device.getId(), 0, 0, InputDevice.SOURCE_KEYBOARD);
        shadowOf(event).setDevice(device);
        return event;
    }

    @Test
    public void framesTheScreenWithHeaderLegendUserAndBatteries() {
        Intent battery = new Intent("tv.zalvetra.controller.battery_levels");
        // Lists aligned by index: player 0 at 80 and player 2 at 20.
        battery.putIntegerArrayListExtra("BATTERY_LEVELS", new ArrayList<Integer>(Arrays.asList(80, 20)));
        battery.putIntegerArrayListExtra("PLAYER_NUMS", new ArrayList<Integer>(Arrays.asList(0, 2)));
        // Sent sticky, so the screen receives it on registering even though it is sent before the
        // screen exists.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Settle.quiet();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_title).getVisibility());
        // The legend hangs directly off the content frame, not inside the screen's own layout.
        assertTrue(screen.getControllerLegend().getParent() == screen.findViewById(android.R.id.content));
        TextView user = (TextView) screen.findViewById(R.id.overlay_username);
        assertEquals(View.VISIBLE, user.getVisibility());
        // The shown name is the username from the stub account data.
        assertEquals(tv.zalvetra.stubs.StubData.json("account.json").optString("username"), user.getText().toString());

        // Player numbers are zero-based. Player 0 shows on controller1 with the normal icon,
        // player 2 on controller3 with the low icon at 20, and controller2, for the absent player
        // 1, is GONE.
        ImageView first = (ImageView) screen.findViewById(R.id.overlay_controller1);
        ImageView third = (ImageView) screen.findViewById(R.id.overlay_controller3);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(R.drawable.controller_1, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, third.getVisibility());
        assertEquals(R.drawable.controller_low_3, shadowOf(third.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.overlay_controller2).getVisibility());
        assertEquals(R.drawable.bg, shadowOf(screen.getWindow().getDecorView().getBackground()).getCreatedFromResId());

        TextView status = (TextView) screen.findViewById(R.id.toast_text);
        // show fills the toast text and makes its parent visible; hide makes the parent INVISIBLE
        // rather than GONE.
        StatusOverlay.show("Sky Racer is ready");
        assertEquals("Sky Racer is ready", status.getText().toString());
        assertEquals(View.VISIBLE, ((View) status.getParent()).getVisibility());
        StatusOverlay.hide();
        assertEquals(View.INVISIBLE, ((View) status.getParent()).getVisibility());
    }

    @Test
    public void keyboardEscapeActsAsTheBButton() {
        InputDevice keyboard = ShadowInputDevice.makeInputDeviceNamed("keyboard");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // Escape from a named keyboard: the press alone does not finish the screen, but the
        // release acts like B and finishes it.
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE, keyboard));
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE, keyboard));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aKeyFromNoInputDeviceKeepsItsCode() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // With no device the key stays Escape, and the screen does not finish.
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE, null));
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE, null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dpadMovesFocusWithASoundAndTheMenuPositionComesBack() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = first.get();
        MenuView menu = (MenuView) screen.findViewById(R.id.menu_items);
        menu.requestFocus();
        // The SoundPool is taken from the Analytics instance by reflection so its shadow can
        // report what was played.
        Object sounds = ReflectionHelpers.getField(Analytics.getInstance(screen), "soundPool");

        // One dpad-down press and release moves the selection down to LANGUAGE and plays the focus
        // sound.
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, null));
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, null));
        assertEquals("LANGUAGE", menu.getCurrentSelection().getText().toString());
        assertTrue(shadowOf((android.media.SoundPool) sounds).wasResourcePlayed(SoundResources.button_focus_stereo));
        // Destroys the first instance fully before the next is built, so the remembered position
        // must outlive the activity.
        first.pause().stop().destroy();

        Screen again = Robolectric.buildActivity(Screen.class).setup().get();
        MenuView menuAgain = (MenuView) again.findViewById(R.id.menu_items);
        // The new instance opens with LANGUAGE selected, where the first one left off.
        assertEquals("LANGUAGE", menuAgain.getCurrentSelection().getText().toString());
    }
}
