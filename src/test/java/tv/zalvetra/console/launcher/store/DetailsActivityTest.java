package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.SingleResultListener;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land")
public class DetailsActivityTest {
    private static final String SKY_RACER = "tv.zalvetra.sample.skyracer";

    /** Runs the main looper, handing started services to the stand-ins or the launcher's own services, until background work is done (at most a minute). */
    static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        // At least 25 rounds always run; after that the loop goes on only while Settle reports
        // busy, up to 3000 rounds. Each round sleeps 20 ms, so 3000 rounds is about 60 s of real
        // time, which is the one-minute ceiling.
        for (int k = 0; k < 25 || (Settle.busy() && k < 3000); k++) {
            // Advances the looper clock by 50 ms per round, so delayed posts such as timeouts also
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (!Host.startService(app, i) && i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    try {
                        Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 0);
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            try {
                // The real sleep gives background threads time to post their results back to the
                // main looper before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the pump early instead of looping on.
                return;
            }
        }
    }

    static DetailsActivity open(String uri) {
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        pump();
        return a;
    }

    /** The shown buttons of the button bar, as labelled. */
    static String buttons(DetailsActivity a) {
        // Trimming removes the trailing space after the last label. For example, "[Play] [Details
        // favorite] " becomes "[Play] [Details favorite]".
        StringBuilder b = new StringBuilder();
        collect(a.findViewById(R.id.details_button_bar), b);
        return b.toString().trim();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree, so hidden
        // buttons never appear in the label string.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so every labelled button lands here, and so does any other text
        // view inside the bar.
        if (v instanceof TextView) {
            b.append('[').append(((TextView) v).getText()).append("] ");
        }
        // Children are walked in layout order, so the string follows the on-screen order of the
        // buttons.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private static boolean installed(String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; that exception
            // is the "not installed" signal.
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Test
    public void downloadsPlaysAndUninstallsAFreeGame() {
        DetailsActivity details = open("ouya://launcher/details?app=" + SKY_RACER);
        assertEquals("Sky Racer", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        // The full visible label list pins both which buttons show and their order before anything
        // is bought or installed.
        assertEquals("[FREE DOWNLOAD] [Details favorite] [Developer page] [Community content]", buttons(details));

        details.downloadButton.performClick();
        pump();
        assertTrue(installed(SKY_RACER));
        assertEquals("[Play] [Details favorite] [Developer page] [Details uninstall] [Community content]", buttons(details));

        AppsUtils.setDoubleTapShown(details, true); // the player has seen the launch tutorial before
        details.findViewById(R.id.details_play).performClick();
        pump();
        // Reads the next activity start that the page recorded; a null here would mean the play
        // click launched nothing.
        Intent launched = shadowOf(details).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals(SKY_RACER, launched.getComponent().getPackageName());

        details.removeButton.performClick();
        pump();
        // Uninstalling asks for confirmation first, so the package stays installed until the
        // positive button below is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((OuyaAlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(!installed(SKY_RACER));
        assertEquals("[FREE DOWNLOAD] [Details favorite] [Developer page] [Community content]", buttons(details));

        // back from the game the launcher resumes downloads (OuyaActivity.resumeDownloads); downloaded again, it plays as before
        details.sendBroadcast(new Intent("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS"));
        details.downloadButton.performClick();
        pump();
        assertEquals("[Play] [Details favorite] [Developer page] [Details uninstall] [Community content]", buttons(details));
        details.findViewById(R.id.details_play).performClick();
        pump();
        assertEquals(SKY_RACER, shadowOf(details).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void favouriteStaysMarkedOnTheNextVisit() {
        DetailsActivity details = open("ouya://launcher/details?app=tv.zalvetra.sample.dungeonhop");
        details.favoriteButton.performClick();
        pump();
        assertEquals("Details unfavorite", details.favoriteButton.getText().toString());

        // A second, separate activity for the same game shows "unfavorite", so the mark is kept
        // outside the first page's state.
        DetailsActivity again = open("ouya://launcher/details?app=tv.zalvetra.sample.dungeonhop");
        assertEquals("Details unfavorite", again.favoriteButton.getText().toString());
    }

    @Test
    public void developerButtonOpensTheDevelopersPage() {
        DetailsActivity details = open("ouya://launcher/details?app=" + SKY_RACER);
        details.findViewById(R.id.details_developer_page).performClick();
        // The developer button starts its activity synchronously, so no pump is needed before
        // reading the recorded intent.
        Intent developer = shadowOf(details).getNextStartedActivity();
        assertEquals(Uri.parse("ouya://launcher/details?developer=dev-northwind"), developer.getData());

        DetailsActivity page = open(developer.getDataString());
        assertEquals("Northwind Games", ((TextView) page.findViewById(R.id.details_title)).getText().toString());
        assertTrue(page.descriptionView.getText().toString().startsWith("Northwind Games makes"));
        assertEquals("[Games by Northwind Games]", buttons(page));

        ((ViewGroup) page.findViewById(R.id.details_buttons)).getChildAt(0).performClick();
        // The first entry in the buttons group of the developer page is the "Games by" button, and
        // it passes the games as a "tiles" list.
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(2, list.getParcelableArrayListExtra("tiles").size()); // Sky Racer and Dungeon Hop
    }

    @Test
    public void aBundleNotBoughtOffersBuyAndBuyEndsUnpaid() {
        DetailsActivity details = open("ouya://launcher/details?page=bundle-family-fun");
        assertEquals("[BUY NOW WITH PRICE $5.99] [Bundle contents]", buttons(details));

        details.findViewById(R.id.details_buy).performClick();
        pump();
        // The unchanged bar after buying shows the purchase ended unpaid. Sky Racer staying
        // uninstalled shows no game was installed either.
        assertEquals("[BUY NOW WITH PRICE $5.99] [Bundle contents]", buttons(details));
        assertTrue(!installed(SKY_RACER));
    }

    @Test
    public void anAppTheStoreDoesNotCarryKeepsThePageToPlayIt() {
        // a game put on the console by hand, which the store does not carry (it answers 2005)
        String pkg = "tv.zalvetra.sample.sideloaded";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering a MAIN/LAUNCHER activity makes the hand-installed package launchable, which
        // is what lets the page offer LAUNCH while the store has no entry for it.
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        DetailsActivity details = open("ouya://launcher/details?app=" + pkg);
        assertTrue(!details.isFinishing());
        // The label string is also the assert message, so a failure prints the buttons that were
        // actually shown.
        assertTrue(buttons(details), buttons(details).startsWith("[LAUNCH]"));
        assertEquals(View.GONE, details.downloadButton.getVisibility());
    }

    @Test
    public void aBadIdShowsTheErrorAndCloses() {
        DetailsActivity details = open("ouya://launcher/details?developer=dev-nobody");
        // For an unknown developer id the page closes itself, and its error toast names the id.
        assertTrue(details.isFinishing());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(toast.getText().toString().contains("dev-nobody"));
    }

    @Test
    public void aModTheStoreNoLongerOffersShowsTheInstalledCopy() {
        DetailsActivity details = openWithdrawnMod();
        assertTrue(!details.isFinishing());
        assertEquals("Spring Beds", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        assertEquals(View.VISIBLE, details.removeButton.getVisibility());
    }

    @Test
    public void deletingAModTheStoreNoLongerOffersShowsItNotInstalled() {
        DetailsActivity details = openWithdrawnMod();
        details.removeButton.performClick();
        ((OuyaAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(!details.isFinishing());
        // After the confirmed delete the page stays open and its mod object reports not installed,
        // so the bar offers the download again.
        assertTrue(!details.mod.isInstalled());
        assertEquals("[FREE DOWNLOAD] [Flag]", buttons(details));
    }

    /** The page of the installed mod the store no longer offers (it answers 2041), opened with the local copy. */
    private static DetailsActivity openWithdrawnMod() {
        // A one-element array lets the anonymous listener hand the fetched mod back out. Errors
        // are ignored, so local[0] stays null if the fetch fails.
        final OuyaMod[] local = new OuyaMod[1];
        ContentService.getInstance(RuntimeEnvironment.getApplication()).fetchModList("tv.zalvetra.sample.puzzlegarden", "mod-puzzlegarden-spring", new SingleResultListener() {
            public void onResult(OuyaMod mod) {
                local[0] = mod;
            }

            public void onError(int errorCode, String errorMessage) {
            }
        });
        // The mod list fetch answers through the looper and services, so pump() must run before
        // local[0] is read.
        pump();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/details?community_content=mod-puzzlegarden-spring"));
        // The local copy goes in as the "mod" extra, which is what the page can fall back on when
        // the store no longer offers the mod.
        intent.putExtra("mod", local[0]);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        pump();
        return details;
    }

    @Test
    public void aModLinkDownloadsTheModAndShowsItInstalled() {
        DetailsActivity details = open("ouya://launcher/details?community_content=mod-skyracer-night");
        assertEquals("Night Pack", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        assertEquals("[FREE DOWNLOAD]", buttons(details));

        details.downloadButton.performClick();
        pump();
        // A second pump gives work that was started during the first round's services another full
        // round before the bar is checked.
        pump();
        assertEquals("[Go to game name Sky Racer] [Details uninstall] [Flag]", buttons(details));
    }
}
