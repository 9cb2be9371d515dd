/*
 * Runs a repeating one-second loop on the main looper that calls tick() on each Tickable in a
 * weakly held list. tick() posts the first run; each run ticks the list and posts the next, and
 * the loop stops for good once the list has been collected.
 */
package tv.zalvetra.console.launcher;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class TickScheduler implements Runnable {
    private WeakReference<ArrayList> listRef;
    private Handler handler;

    public TickScheduler(ArrayList l) {
        handler = new Handler(Looper.getMainLooper());
        listRef = new WeakReference<ArrayList>(l);
    }

    public void tick() {
        scheduleNext();
    }

    private void scheduleNext() {
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        ArrayList list = listRef.get();
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Tickable t = (Tickable)list.get(i);
                t.tick();
            }
            scheduleNext();
        }
    }
}
