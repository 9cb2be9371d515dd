/*
 * Checks the controller-pairing screen: it starts Bluetooth discovery when opened, shows its OK
 * button only once a game pad is present, and returns RESULT_OK when OK is pressed. The pad is
 * added to the shadow InputManager and then announced with the controller.added broadcast, after
 * which the button must be visible. The second test checks that the screen gets through its whole
 * lifecycle on a device without Bluetooth.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PairControllersActivityTest {
    @Test
    public void discoversAndOffersOkOnceAControllerIsPaired() throws Exception {
        ActivityController<PairControllersActivity> controller = Robolectric.buildActivity(PairControllersActivity.class).setup();
        PairControllersActivity activity = controller.get();
        View ok = activity.findViewById(R.id.ok_button);
        // Hidden while no controller is paired.
        assertEquals(View.GONE, ok.getVisibility());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery starts asynchronously, so this polls up to 3000 times, 20 ms apart, idling the
        // looper between checks.
        for (int i = 0; i < 3000 && !adapter.isDiscovering(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.isDiscovering());

        // a controller pairs and shows up as a game pad
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("Controller").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        // The broadcast below carries no extras, so the pad must already be listed as an input
        // device when it arrives.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        activity.sendBroadcast(new Intent("tv.zalvetra.controller.added"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutBluetoothTheScreenStillCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<PairControllersActivity> controller = Robolectric.buildActivity(PairControllersActivity.class).setup();
        // Passes if pause, stop and destroy run without throwing and leave the activity destroyed.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
