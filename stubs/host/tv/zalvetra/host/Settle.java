// Stand-in for the device's passing time in tests: runs the main looper and waits for the launcher's background work until all is quiet.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.stubs.Downloader;

public final class Settle {
    private Settle() {
    }

    private static boolean busy() {
        for (Object e : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, AsyncTask.SERIAL_EXECUTOR}) {
            if (e instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
        }
        return Downloader.get(RuntimeEnvironment.getApplication()).busy();
    }

    /** Main looper and background work until quiet three rounds in a row (at most ms of real time); delayed messages stay due later. */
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
        quiet(5000);
    }
}
