// Stand-in for the device's passing time in tests: runs the main looper and waits for the launcher's background work until all is quiet.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.stubs.Downloader;

public final class Settle {
    private Settle() {
    }

    /** Background work of the launcher or the stand-ins is under way. */
    public static boolean busy() {
        for (Object e : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, AsyncTask.SERIAL_EXECUTOR}) {
            if (e instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
        }
        return Downloader.get(RuntimeEnvironment.getApplication()).busy() || working();
    }

    /** Another thread running the launcher's or the stand-ins' code (not one waiting or sleeping, as pollers do between rounds), or a stand-in's own worker. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread thread = t.getKey();
            if (thread == Thread.currentThread()) {
                continue;
            }
            if (thread.getName().startsWith("stub-")) {
                return true;
            }
            if (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED) {
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().startsWith("tv.zalvetra.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Main looper and background work until quiet three rounds in a row (at most ms of real time, a limit for a busy machine); delayed messages stay due later. */
    public static void quiet(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void quiet() {
        quiet(60000);
    }
}
