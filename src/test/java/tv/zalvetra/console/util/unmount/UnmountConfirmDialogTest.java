/*
 * Drives the guide's eject flow with a card inserted and one game download queued. The guide opens
 * with show_eject, and the test confirms the eject alert and then confirms removing the card's
 * downloads. It then expects an error alert whose positive button reads retry, and checks that the
 * download's provider row is marked deleted. Downloads are paused by broadcast first, so the
 * queued download stays in the provider until the eject deals with it. dialogAfter links the
 * steps: each call waits for a showing alert other than the one just answered.
 */
package tv.zalvetra.console.util.unmount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

/**
 * Eject from the guide. The unmount itself is the console firmware's hidden
 * StorageManager.unmountVolume, which the platform under Robolectric lacks: the flow ends in the
 * unmount error dialog (retry or cancel), as on a console whose card refuses to unmount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class UnmountConfirmDialogTest {
    static final String PKG = "tv.zalvetra.sample.starfleet";

    /** The next alert shown (the progress dialog between them is passed over). */
    static OuyaAlertDialog dialogAfter(final Dialog previous) throws Exception {
        // Polls with 60000 as the limit. A progress dialog shown in between fails the instanceof
        // test and is passed over. The result of Pump.until is not checked, so after the limit the
        // latest dialog is cast as it is.
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof OuyaAlertDialog && d != previous && d.isShowing();
            }
        }, 60000);
        return (OuyaAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ejectRemovesTheCardsDownloadsThenTriesTheUnmount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.insertCard();
        // Pausing first keeps the download started below queued instead of running, which leaves a
        // row for the eject flow to handle.
        app.sendBroadcast(new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS"));
        ContentValues v = new ContentValues();
        v.put("package_name", PKG);
        v.put("name", "Star Fleet Tactics");
        // Gives the package a version row with its display name ahead of the download that
        // follows.
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), v);
        // This is the single download that the eject flow later offers to remove.
        AppsUtils.startAppDownload(app, PKG, "e81c3b57-starfleet-11", 781, null, true, System.currentTimeMillis(), null, null);

        // show_eject makes the guide open its eject confirmation on its own, which is why
        // dialogAfter(null) finds it without any click; from names the activity the guide was
        // opened over.
        Intent intent = new Intent(app, GuideActivity.class).putExtra("show_eject", true)
                .putExtra("from", new ComponentName("tv.zalvetra.sample.skyracer", "tv.zalvetra.sample.skyracer.MainActivity"));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // the card is in: the guide's eject item is enabled
        assertTrue(guide.findViewById(tv.zalvetra.console.R.id.guide_eject_usb).isEnabled());
        // With null as previous, any showing alert is accepted.
        OuyaAlertDialog confirm = dialogAfter(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // one download goes to the card: the launcher asks before removing it
        OuyaAlertDialog downloads = dialogAfter(confirm);
        assertTrue(downloads.isShowing());
        downloads.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        OuyaAlertDialog error = dialogAfter(downloads);
        assertTrue(error != downloads && error.isShowing());
        assertEquals(app.getString(tv.zalvetra.console.R.string.retry),
                error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // MARK_DELETED equal to 1 shows that the row was marked rather than removed. Had it been
        // deleted outright, moveToFirst would be false.
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {DownloadContract.MARK_DELETED},
                "package_name=?", new String[] {PKG}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
