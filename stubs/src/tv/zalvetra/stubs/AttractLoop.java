// Stand-in for the console's attract-loop service (action tv.zalvetra.service.action.ATTRACT_LOOP_START): after the config key ATTRACT_LOOP_TIMEOUT (seconds) with no key pressed it sends the launcher's AttractLoopReceiver its broadcast.
package tv.zalvetra.stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/** The console's input system tells it of each key pressed (keyPressed), which starts the wait over. */
public class AttractLoop implements Runnable {
    private static AttractLoop instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private AttractLoop(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AttractLoop get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AttractLoop(context);
        }
        return instance;
    }

    /** The service started: the wait begins. */
    public void start() {
        started = true;
        keyPressed();
    }

    public void keyPressed() {
        if (started) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000L * Long.parseLong(System.getProperty("ATTRACT_LOOP_TIMEOUT", "60")));
        }
    }

    /** No key for the whole wait: the loop plays. */
    @Override
    public void run() {
        context.sendBroadcast(new Intent().setClassName(context.getPackageName(), "tv.zalvetra.console.launcher.play.AttractLoopReceiver"));
    }
}
