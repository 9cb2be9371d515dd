package tv.zalvetra.console.launcher.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.console.launcher.leanback.ObjectAdapter;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PlayBucketActivityTest {

    @Before
    public void games() {
        PlayTests.install("tv.zalvetra.sample.skyracer", "1.2");
        PlayTests.install("tv.zalvetra.sample.puzzlegarden", "1.0");
        PlayTests.install("tv.zalvetra.sample.dungeonhop", "2.1");
    }

    static PlayBucketActivity open(String list) {
        PlayBucketActivity bucket = Robolectric.buildActivity(PlayBucketActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/play/" + list))).setup().get();
        PlayTests.settle();
        return bucket;
    }

    static java.util.List<String> shown(PlayBucketActivity bucket) {
        return PlayTests.names((ObjectAdapter) ReflectionHelpers.getField(bucket, "tileAdapter"));
    }

    /** The alphabetical list: every installed game by title. */
    @Test
    public void alphabetical() {
        PlayBucketActivity bucket = open("alphabetical");
        assertEquals(Arrays.asList("tv.zalvetra.sample.dungeonhop", "tv.zalvetra.sample.puzzlegarden", "tv.zalvetra.sample.skyracer"), shown(bucket));
    }

    /** Recently played: last launched first. */
    @Test
    public void recent() {
        PlayTests.launched("tv.zalvetra.sample.puzzlegarden", 1000000L);
        PlayTests.launched("tv.zalvetra.sample.skyracer", 3000000L);
        PlayTests.launched("tv.zalvetra.sample.dungeonhop", 2000000L);
        PlayBucketActivity bucket = open("recent");
        assertEquals(Arrays.asList("tv.zalvetra.sample.skyracer", "tv.zalvetra.sample.dungeonhop", "tv.zalvetra.sample.puzzlegarden"), shown(bucket));
    }

    /** Nothing bought: the purchased list says so and closes with the dialog. */
    @Test
    public void noPurchases() {
        PlayBucketActivity bucket = open("purchased");
        DialogFragment dialog = (DialogFragment) bucket.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof NoPurchasesDialog);
        dialog.getDialog().dismiss();
        PlayTests.settle();
        assertTrue(bucket.isFinishing());
    }

    /** Community content: the mods installed for any game. */
    @Test
    public void communityContent() {
        ObjectAdapter tiles = ReflectionHelpers.getField(open("communityContent"), "tileAdapter");
        assertEquals(1, tiles.size());
        assertEquals("Spring Beds", ((tv.zalvetra.console.launcher.store.adapter.ModTileInfo) tiles.get(0)).getData().title);
    }

    /** The account's age gate: a 12+ gate leaves a 17+ game out of the lists. */
    @Test
    public void ageGateFilter() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        tv.zalvetra.host.PackageManagerStandIn.get(app).handle(new Intent("tv.zalvetra.intent.action.INSTALL_PACKAGE")
                .setComponent(new android.content.ComponentName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService"))
                .putExtra("package_name", "tv.zalvetra.sample.starfleet").putExtra("package_version", "e81c3b57-starfleet-11").putExtra("content_rating", "17+")
                .putExtra("package_file", Uri.fromFile(tv.zalvetra.stubs.StubData.file("apks/tv.zalvetra.sample.starfleet-1.1.apk")).toString()));
        assertEquals(4, shown(open("alphabetical")).size());

        tv.zalvetra.host.Host.accountValues.setAccountValue("", "12+");
        assertEquals(Arrays.asList("tv.zalvetra.sample.dungeonhop", "tv.zalvetra.sample.puzzlegarden", "tv.zalvetra.sample.skyracer"), shown(open("alphabetical")));
    }
}
