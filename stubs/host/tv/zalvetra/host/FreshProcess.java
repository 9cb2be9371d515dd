// Stand-in for the console's process start: Robolectric runs every test in one class loader, so the launcher's per-process singletons (bindings, pollers, caches) left by an earlier test's process are emptied, as a new process would have them.
package tv.zalvetra.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class FreshProcess {
    /** class, static field: set back to null */
    private static final String[][] SINGLETONS = {
        {"tv.zalvetra.console.api.PurchaseServiceConnection", "instance"},
        {"tv.zalvetra.console.api.UserServiceConnection", "instance"},
        {"tv.zalvetra.console.api.content.ContentService", "instance"},
        {"tv.zalvetra.console.api.StoreManager", "instance"},
        {"tv.zalvetra.console.util.ConnectivityPollService", "instance"},
        {"tv.zalvetra.console.util.QueuedDownloadPoller", "instance"},
        {"tv.zalvetra.console.util.ConsoleId", "instance"},
        {"tv.zalvetra.console.analytics.Analytics", "instance"},
        {"tv.zalvetra.console.analytics.ScrollAnalytics", "instance"},
        {"tv.zalvetra.console.launcher.store.CacheTicklerService", "premiumPurchases"},
    };
    /** class, static map field: emptied */
    private static final String[][] CACHES = {
        {"tv.zalvetra.console.launcher.store.CacheTicklerService", "pendingPlaylistCallbacks"},
        {"tv.zalvetra.console.launcher.store.CacheTicklerService", "playlistCache"},
        {"tv.zalvetra.console.launcher.store.CacheTicklerService", "lastFetchTimes"},
    };

    private FreshProcess() {
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void start() {
        try {
            for (String[] s : SINGLETONS) {
                field(s[0], s[1]).set(null, null);
            }
            for (String[] c : CACHES) {
                Map<?, ?> map = (Map<?, ?>) field(c[0], c[1]).get(null);
                synchronized (map) {
                    map.clear();
                }
            }
            // the content manager is one final instance: it goes back to unbound, its progress poller stopped
            Object content = Class.forName("tv.zalvetra.console.api.content.OuyaContentManager").getMethod("getInstance").invoke(null);
            Field poller = field("tv.zalvetra.console.api.content.OuyaContentManager", "pollingThread");
            if (poller.get(content) != null) {
                ((Thread) poller.get(content)).interrupt();
                poller.set(content, null);
            }
            // A new process would build a new content manager, but this one keeps the same object
            // and resets only its poller and its service, so any other field it holds carries over
            // from the earlier test.
            field("tv.zalvetra.console.api.content.OuyaContentManager", "service").set(content, null);
            Method reset = Class.forName("tv.zalvetra.console.launcher.SystemUpdateDialogs").getMethod("resetCheckTimes");
            reset.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("fresh process", e);
        }
    }

    /** The process ends with its test: its background work finishes and its pollers stop, so none of it reaches the next test. */
    static void end() {
        Settle.quiet(60000);
        try {
            Object connectivity = field("tv.zalvetra.console.util.ConnectivityPollService", "instance").get(null);
            if (connectivity != null) {
                ((Thread) field("tv.zalvetra.console.util.ConnectivityPollService", "pollThread").get(connectivity)).interrupt();
            }
            Object content = Class.forName("tv.zalvetra.console.api.content.OuyaContentManager").getMethod("getInstance").invoke(null);
            Thread progress = (Thread) field("tv.zalvetra.console.api.content.OuyaContentManager", "pollingThread").get(content);
            if (progress != null) {
                progress.interrupt();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("process end", e);
        }
    }
}
