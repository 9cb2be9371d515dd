/*
 * Runs the simulated device while a test waits for a condition. Each pass runs the main looper,
 * then handles every started service and collects every started activity. It runs the looper again
 * so work they posted is done, checks the condition before the deadline, and sleeps 10 ms between
 * passes. Service controllers are kept per application and per class, so repeated start intents
 * reach one created instance.
 */
package tv.zalvetra.console.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.zalvetra.host.Host;

/**
 * The device's part while a test waits: runs the main looper, hands started services to the
 * stand-ins of the other programs (or starts the launcher's own), and keeps started activities.
 */
public final class Pump {
    /**
     * Started activities in start order; never cleared here, so tests clear it before reading by
     * index.
     */
    public static final List<Intent> activities = new ArrayList<Intent>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private static Application servicesOf;

    private Pump() {
    }

    /** Pumps until the condition holds (true) or the time is up (false). */
    public static boolean until(Callable<Boolean> condition, long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test runs with a new Application, so controllers built for an earlier one are
        // dropped.
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                // Host.startService gets first claim; only intents it declines that name a
                // component in this app's own package are run here, and any others are dropped.
                if (!Host.startService(app, i) && i.getComponent() != null
                        && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    ServiceController<? extends Service> running = services.get(i.getComponent().getClassName());
                    if (running == null) {
                        Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                        running = Robolectric.buildService(cls, i).create();
                        services.put(i.getComponent().getClassName(), running);
                    }
                    running.withIntent(i).startCommand(0, 0);
                }
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                activities.add(i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so it is tried at least once even with
            // ms of 0.
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
