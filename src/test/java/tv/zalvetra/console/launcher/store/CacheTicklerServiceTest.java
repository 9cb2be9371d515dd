package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.internal.ResultListener;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;
import tv.zalvetra.stubs.StoreService;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CacheTicklerServiceTest {
    /** Runs the main looper, starting the launcher's own services as the device does. */
    private static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int k = 0; k < 10; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            // Each call takes the next recorded startService intent, so the queue empties and no
            // service is started twice.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue; // bindings to the other programs' stand-ins
                }
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                // Only services in the launcher's own package are built and given one start
                // command, since their classes are loaded here by name.
                Robolectric.buildService(cls, i).create().startCommand(0, 0);
            }
        }
    }

    @Test
    public void aPurchaseSuccessRefetchesThePremiumPurchases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheTicklerService tickler = Robolectric.buildService(CacheTicklerService.class).create().get();
        // A null callback only primes the static premium-purchase state, so the later lookups have
        // something to answer from.
        tickler.fetchPremiumPurchases(null);
        pump();
        assertFalse(CacheTicklerService.hasPremiumPurchase("tv.zalvetra.sample.dungeonhop"));

        // bought elsewhere (the framework app), which then tells the launcher
        Catalogue.get().addPurchase("tv.zalvetra.sample.dungeonhop");
        // Targeting the receiver class explicitly makes it deliver the success notice; pump() then
        // runs the fetch that the notice triggers.
        app.sendBroadcast(new Intent().setClass(app, PurchaseSuccessReceiver.class));
        pump();
        assertTrue(CacheTicklerService.hasPremiumPurchase("tv.zalvetra.sample.dungeonhop"));
    }

    /** Collects the answers one page request gets. */
    static class Answers implements ResultCallback {
        final List<Object> got = new ArrayList<Object>();

        public void onSuccess(Object result) {
            got.add(result);
        }

        public void onError(int code, String message, Bundle data) {
            got.add(code);
        }

        public void onComplete() {
            got.add("complete");
        }
    }

    @Test
    public void waitersShareOneFetchAndTheCopyServesUntilItIsFiveMinutesOld() throws Exception {
        CacheTicklerService tickler = Robolectric.buildService(CacheTicklerService.class).create().get();
        Answers first = new Answers();
        Answers second = new Answers();
        // Both requests are queued before any pump, so the second finds the first's fetch still
        // pending and must wait on it.
        tickler.requestPlaylist("home", first);
        tickler.requestPlaylist("home", second);
        pump();
        // A size of exactly 1 shows the caller got only the page, with no error and no "complete"
        // marker.
        assertEquals(1, first.got.size());
        Object page = first.got.get(0);
        assertSame(page, second.got.get(0)); // one fetch answered both waiters

        Answers fresh = new Answers();
        tickler.requestPlaylist("home", fresh);
        // Checked before pump(), so the answer must have come back synchronously from the cache.
        assertSame(page, fresh.got.get(0)); // at once, from the cache
        pump();
        assertSame(page, CacheTicklerService.playlistCache.get("home")); // not fetched again

        // Back-dating the fetch time by six minutes puts the entry past the five-minute limit
        // without waiting in real time.
        CacheTicklerService.lastFetchTimes.put("home", System.currentTimeMillis() - 6 * 60 * 1000L);
        Answers stale = new Answers();
        tickler.requestPlaylist("home", stale);
        // Before pump() the list holds only the old page: the stale copy is served at once, and
        // the waiter is not given the new page later.
        assertEquals(Arrays.asList(page), stale.got); // the old copy at once...
        pump();
        assertNotSame(page, CacheTicklerService.playlistCache.get("home")); // ...then refetched
    }

    @Test
    public void anOutOfDateLauncherAnswerEmptiesTheCache() throws Exception {
        CacheTicklerService tickler = Robolectric.buildService(CacheTicklerService.class).create().get();
        // A null callback just fills the cache for "home"; the assert below depends on that entry
        // existing.
        tickler.requestPlaylist("home", null);
        pump();
        assertTrue(CacheTicklerService.playlistCache.containsKey("home"));

        // the store service comes back turning this launcher away as out of date
        PurchaseServiceConnection.getInstance(tickler).onServiceConnected(
                new ComponentName(Host.FRAMEWORK, "tv.zalvetra.console.service.store.StoreService"), new StoreService() {
                    @Override
                    public void genericRequest(String json, boolean filter, ResultListener cb) {
                        try {
                            cb.onError(2039, "Launcher out of date", new Bundle());
                        } catch (RemoteException e) {
                            throw new AssertionError(e);
                        }
                    }
                });
        Answers games = new Answers();
        // A page not yet cached goes to the stub, so the first 2039 answer arrives here; it is
        // also what empties the cache.
        tickler.requestPlaylist("games", games);
        pump();
        assertEquals(Arrays.<Object>asList(2039), games.got);

        Answers home = new Answers();
        // Within five minutes "home" would come from the cache, as the previous test shows;
        // getting 2039 instead proves the earlier error removed it.
        tickler.requestPlaylist("home", home);
        pump();
        assertEquals(Arrays.<Object>asList(2039), home.got); // no cached copy any more: fetched, and turned away
    }
}
