/*
 * Tests the controller screens and BtcController, the singleton that turns the radio-sharing
 * choice and the keep-alive flag into broadcasts. The first test drives the settings screen and
 * checks the KEEP_ALIVE and ACTION_SET_PROPERTY broadcasts that applyPreferredPackage sends, then
 * builds the screen again to see the choices read back. The second test fakes a Bluetooth profile
 * with two connected controllers and initializes BtcController again so it sees them. It then
 * checks that the controllers screen shows the notice dialog, that the checkbox hides later
 * notices, and that OK removes the dialog.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.startup.PairControllersActivity;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ManageControllersActivityTest {
    /**
     * Scans the application's recorded broadcasts from newest to oldest and returns the latest one
     * with the given action, or null. Callers dereference the result directly, so a broadcast that
     * was never sent fails with a NullPointerException.
     */
    private static Intent last(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void controllerSettingsDecideTheRadioSharingAndKeepAlive() {
        ManageControllersActivity menu = Robolectric.buildActivity(ManageControllersActivity.class).setup().get();
        menu.findViewById(R.id.pair_controllers_button).performClick();
        assertEquals(PairControllersActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.settings_button).performClick();
        // This intent is reused below to build the settings screen twice, so both instances get
        // the same extras.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ManageControllerSettingsActivity.class.getName(), next.getComponent().getClassName());

        ManageControllerSettingsActivity settings = Robolectric.buildActivity(ManageControllerSettingsActivity.class, next).setup().get();
        // On first start, the auto preference is selected and keep-alive is on.
        assertTrue(((RadioButton) settings.findViewById(R.id.prefer_auto_rbutton)).isChecked());
        CheckBox keepAlive = (CheckBox) settings.findViewById(R.id.keep_alive_checkbox);
        assertTrue(keepAlive.isChecked());

        // a keep-alive app in front keeps its controllers alive
        BtcController.getInstance().applyPreferredPackage("tv.zalvetra.youtube");
        assertTrue(last("tv.zalvetra.controller.action.KEEP_ALIVE").getBooleanExtra("KEEP_ALIVE", false));

        // Turns keep-alive off and selects the Bluetooth preference. The default of true passed to
        // getBooleanExtra below means a missing extra also fails the check for false.
        keepAlive.performClick();
        ((RadioButton) settings.findViewById(R.id.prefer_bt_rbutton)).performClick();
        BtcController.getInstance().applyPreferredPackage("tv.zalvetra.youtube");
        assertFalse(last("tv.zalvetra.controller.action.KEEP_ALIVE").getBooleanExtra("KEEP_ALIVE", true));
        // The Bluetooth choice also goes out as a system-property broadcast naming wifi.btc, whose
        // value this test pins to "4".
        Intent property = last("tv.zalvetra.sysprops.ACTION_SET_PROPERTY");
        assertEquals("wifi.btc", property.getStringExtra("name"));
        assertEquals("4", property.getStringExtra("value"));

        // a new screen shows what was chosen
        settings = Robolectric.buildActivity(ManageControllerSettingsActivity.class, next).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.prefer_bt_rbutton)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.keep_alive_checkbox)).isChecked());
    }

    @Test
    public void twoControllersOverBluetoothBringTheRadioNotice() throws InterruptedException {
        // the launcher's start-up thread sets up its own controller watcher first
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("AppInitializer")) {
                thread.join(5000);
            }
        }
        // the console's input-device profile with two controllers connected
        final List<BluetoothDevice> two = Arrays.asList(ShadowBluetoothDevice.newInstance("00:11:22:33:44:01"),
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:02"));
        // The proxy answers every BluetoothProfile method by its return type: any method returning
        // a List gives the two devices, any returning int gives 2, and all others get null. It is
        // registered as the adapter's proxy for profile 4.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(4, (BluetoothProfile) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BluetoothProfile.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getReturnType() == List.class ? two : m.getReturnType() == int.class ? Integer.valueOf(2) : null;
                    }
                }));
        // Runs after the fake profile is in place, so the singleton reads the two devices from it.
        BtcController.init(RuntimeEnvironment.getApplication());
        ManageControllersActivity screen = Robolectric.buildActivity(ManageControllersActivity.class).setup().get();
        // The notice appears through posted work, so the looper is drained before the "dialog"
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment notice = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(notice instanceof BtcSettingsDialog);
        ((CheckBox) notice.getDialog().findViewById(R.id.hide_popup_checkbox)).performClick();
        assertTrue(BtcController.getInstance().isMessageHidden());
        notice.getDialog().findViewById(R.id.ok_button).performClick();
        // Removing the dialog fragment goes through a pending transaction, so the looper is
        // drained before null is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getFragmentManager().findFragmentByTag("dialog"));
    }
}
