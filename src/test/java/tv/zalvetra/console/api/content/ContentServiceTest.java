/*
 * Robolectric tests drive the content service against the host application: searching a game's
 * mods, then fetching one, downloading and installing it, reading its screenshot and deleting it.
 * Each call is handed an Answer, which turns every callback into an entry of one list. Its await
 * waits for the first entry and takes it off, and installed wraps listInstalled in that same
 * pattern. A list means results, an Integer means an error code, and the strings "complete",
 * "failed" and "deleted" mean the mod callbacks.
 */
package tv.zalvetra.console.api.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.util.Pump;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ContentServiceTest {
    static final String GAME = "tv.zalvetra.sample.skyracer";
    static final String CANYON = "mod-skyracer-canyon";

    /** Collects one answer of the service. */
    static class Answer implements SearchListener, ModProgressListener, ModDeleteListener {
        /**
         * Entries stay in arrival order; await removes the head, so a later await reads the next
         * callback.
         */
        final List<Object> got = new ArrayList<Object>();

        public void onResults(List list, int count) {
            got.add(list);
        }

        public void onError(int errorCode, String errorMessage) {
            got.add(errorCode);
        }

        public void onComplete(OuyaMod mod) {
            got.add("complete");
        }

        public void onFailed(OuyaMod mod) {
            got.add("failed");
        }

        /**
         * Progress adds nothing, so ticks never count as an answer and await waits for the end of
         * the download.
         */
        public void onProgress(OuyaMod mod, int progress) {
        }

        public void onDeleted(OuyaMod mod) {
            got.add("deleted");
        }

        public void onDeleteFailed(OuyaMod mod, int errorCode, String message) {
            got.add(errorCode);
        }

        /**
         * If 60000 ms pass with the list still empty, the assertTrue fails as "no answer" instead
         * of remove(0) throwing an index error.
         */
        Object await() throws Exception {
            Pump.until(new Callable<Boolean>() {
                public Boolean call() {
                    return !got.isEmpty();
                }
            }, 60000);
            assertTrue("no answer", !got.isEmpty());
            return got.remove(0);
        }
    }

    static List<OuyaMod> installed(ContentService content) throws Exception {
        Answer a = new Answer();
        content.listInstalled(GAME, a);
        // onError adds an Integer, so an error answer would fail here with a ClassCastException
        // rather than return a list.
        return (List<OuyaMod>) a.await();
    }

    @Test
    public void searchFindsTheModsOfAGame() throws Exception {
        ContentService content = ContentService.getInstance(RuntimeEnvironment.getApplication());
        Answer a = new Answer();

        content.search(GAME, SortOrder.CreatedAt.toString(), 0, 100, a);

        List<OuyaMod> mods = (List<OuyaMod>) a.await();
        // The service must hold exactly two mods of this game; only the first one's package is
        // checked.
        assertEquals(2, mods.size());
        assertEquals(GAME, mods.get(0).getGamePackage());

        Answer none = new Answer();
        // A query that matches nothing still answers through onResults, with an empty list and not
        // an error code.
        content.search("no such mod", SortOrder.CreatedAt.toString(), 0, 100, none);
        assertEquals(0, ((List<OuyaMod>) none.await()).size());
    }

    @Test
    public void modIsDownloadedInstalledShownAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentService content = ContentService.getInstance(app);
        Answer fetched = new Answer();
        content.fetchMod(GAME, CANYON, fetched);
        // fetchMod also answers with a list; its first entry is the canyon mod, not yet installed.
        OuyaMod mod = ((List<OuyaMod>) fetched.await()).get(0);
        assertTrue(!mod.isInstalled());

        Answer download = new Answer();
        mod.startTracking(download);
        // This is checked before any await, so startTracking must have begun the download by the
        // time it returns.
        assertTrue(mod.isDownloading());
        // a download already under way only gains a listener, which hears it end too
        Answer second = new Answer();
        mod.startTracking(second);
        // Each listener gets its own "complete", so both lists are filled by the one download.
        assertEquals("complete", download.await());
        assertEquals("complete", second.await());
        assertTrue(mod.isInstalled());
        List<OuyaMod> mods = installed(content);
        assertEquals(1, mods.size());
        assertEquals(CANYON, mods.get(0).getUuid());

        // its screenshot comes from the service
        assertEquals(1, mod.getScreenshots().size());
        assertNotNull(mod.getScreenshots().get(0).getBitmap());

        Answer delete = new Answer();
        mod.delete(delete);
        assertEquals("deleted", delete.await());
        // After the delete, listInstalled for the game answers with an empty list.
        assertEquals(0, installed(content).size());
    }
}
