package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CacheTicklerServiceTest {
    /** Runs the main looper, starting the launcher's own services as the device does. */
    private static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int k = 0; k < 10; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue; // bindings to the other programs' stand-ins
                }
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, i).create().startCommand(0, 0);
            }
        }
    }

    @Test
    public void aPurchaseSuccessRefetchesThePremiumPurchases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheTicklerService tickler = Robolectric.buildService(CacheTicklerService.class).create().get();
        tickler.fetchPremiumPurchases(null);
        pump();
        assertFalse(CacheTicklerService.hasPremiumPurchase("tv.zalvetra.sample.dungeonhop"));

        // bought elsewhere (the framework app), which then tells the launcher
        Catalogue.get().addPurchase("tv.zalvetra.sample.dungeonhop");
        app.sendBroadcast(new Intent().setClass(app, PurchaseSuccessReceiver.class));
        pump();
        assertTrue(CacheTicklerService.hasPremiumPurchase("tv.zalvetra.sample.dungeonhop"));
    }
}
