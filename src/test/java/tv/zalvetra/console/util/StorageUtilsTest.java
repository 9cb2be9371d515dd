/*
 * Tests of StorageUtils.showMoveDialog, which moves a game between internal storage and an
 * inserted card. collect turns each ResultCallback call into a list entry — the result object, the
 * error code or "complete" — so a test can compare the whole sequence. One test ejects the card
 * while the dialog is open; the other installs a sample APK internally, presses the external
 * button and waits for the result.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.PackageManagerStandIn;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class StorageUtilsTest {
    static final String PKG = "tv.zalvetra.sample.skyracer";

    /**
     * The list belongs to the test, and the callbacks append to it in call order.
     */
    static ResultCallback collect(final List<Object> results) {
        return new ResultCallback() {
            public void onSuccess(Object result) {
                results.add(result);
            }

            public void onError(int code, String message, Bundle data) {
                results.add(code);
            }

            public void onComplete() {
                results.add("complete");
            }
        };
    }

    @Test
    public void ejectingTheCardClosesTheMoveDialog() {
        // A card is inserted before the dialog opens, so the card option is offered.
        Host.insertCard();
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<Object>();
        StorageUtils.showMoveDialog(details, PKG, collect(results));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The eject broadcast carries the external storage directory as its data, and the idle
        // delivers it on the main looper.
        details.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Ejecting closes the dialog with onComplete alone: no result and no error code.
        assertEquals(Collections.<Object>singletonList("complete"), results);
    }

    @Test
    public void moveDialogMovesAnInstalledGameToTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.insertCard();
        // the game is on the console's internal storage
        PackageManagerStandIn.get(app).handle(new Intent("tv.zalvetra.intent.action.INSTALL_PACKAGE")
                .putExtra("package_file", Uri.fromFile(StubData.file("apks/" + PKG + "-1.2.apk")).toString()).putExtra("package_name", PKG));
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> results = new ArrayList<Object>();

        StorageUtils.showMoveDialog(details, PKG, collect(results));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Since the game is internal, the internal row is labelled with the "current" string.
        assertEquals(app.getString(R.string.current), ((TextView) dialog.findViewById(R.id.internal_space)).getText().toString());
        dialog.findViewById(R.id.external_button).performClick();

        // The move runs off the main thread, so the test waits up to 60000 ms for the first
        // callback.
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 60000));
        // The first callback is onSuccess carrying EXTERNAL_STORAGE, and the game checker then
        // finds the package on external storage.
        assertEquals(StorageLocation.EXTERNAL_STORAGE, results.get(0));
        assertTrue(OuyaGameChecker.isInstalledOnExternal(app, PKG));
    }
}
