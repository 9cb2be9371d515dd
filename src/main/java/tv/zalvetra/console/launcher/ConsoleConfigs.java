/*
 * Chains the launcher's status checks in declaration order. Each constant's check() calls
 * proceed() when it is done. proceed() scans the constants after the current one, stamps the first
 * that is due with the current time and posts it to the main-thread handler, so at most one check
 * runs at a time. The interval and last-run time kept on each constant are shared state across
 * passes, since enum constants live for the whole process.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The status checks run after the console connects, one after the other. Each check calls
 * proceed() when it is done, which starts the next check that is due. A check is due when its
 * interval has passed since it last ran; resetCheckTimes makes every check due again.
 */
public enum ConsoleConfigs {
    /**
     * Only calls proceed, so a pass started here begins with the first real check that is due.
     */
    FIRST_CHECK(0) {
        @Override
        void check() {
            proceed();
        }
    },
    SYSTEM_UPDATES(3600) {
        @Override
        void check() {
            new StatusChecker(this).check();
        }
    },
    AGREEMENTS(3600) {
        @Override
        void check() {
            new AgreementsLoader(this).check();
        }
    },
    CONSOLE_CONFIGS(3600) {
        @Override
        void check() {
            new ConfigSync(this).check();
        }
    },
    LOG_UPLOAD(3600) {
        @Override
        void check() {
            new LogUploader(this).check();
        }
    },
    /**
     * An interval of 0 makes this check due on every pass.
     */
    UPDATE_NOTES(0) {
        @Override
        void check() {
            new UpdateNotesController(this).check();
        }
    },
    USER_MESSAGES(3600) {
        @Override
        void check() {
            new UserMessages(this).check();
        }
    },
    BACKGROUND(0) {
        @Override
        void check() {
            new BackgroundTasks(this).check();
        }
    };

    /** The activity the checks show their dialogs on; set by SystemUpdateDialogs.startFirstCheck. */
    public static Activity currentActivity;

    /**
     * Static and bound to the main looper, so every step is started on the main thread.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    /** Milliseconds between runs of this check. */
    final long interval;
    /**
     * 0 means never run, and such a check is always due.
     */
    long lastCheckTime = 0;

    ConsoleConfigs(int intervalSeconds) {
        // Multiplying by 1000L keeps the arithmetic in long; 3600 seconds becomes 3,600,000 ms.
        interval = intervalSeconds * 1000L;
    }

    abstract void check();

    /**
     * Starts the next check that is due, on the main thread. After the last check the chain ends.
     */
    public void proceed() {
        long now = System.currentTimeMillis();
        ConsoleConfigs[] checks = values();
        // Only constants after this one are considered, so the chain moves forward and never
        // restarts itself.
        for (int i = ordinal() + 1; i < checks.length; i++) {
            ConsoleConfigs next = checks[i];
            // Example: SYSTEM_UPDATES ran 600,000 ms ago, which is less than 3,600,000, so it is
            // skipped and the loop moves on to AGREEMENTS.
            if (next.lastCheckTime == 0 || now - next.lastCheckTime >= next.interval) {
                // Stamped before the check runs, so a check that later fails or stalls still
                // counts as run for this interval.
                next.lastCheckTime = now;
                Log.d("StatusChecks", "Running status check " + next.name());
                // Posting rather than calling directly lets the current check's call stack return
                // before the next one starts.
                handler.post(new StatusCheckRunnable(this, next));
                return;
            }
        }
    }

    /**
     * Skips this check until the given number of seconds has passed.
     */
    public void setExpiry(int seconds) {
        // Backdates the last run so that exactly seconds remain before the check is due: with a
        // 3600 s interval and 600 s, lastCheckTime becomes now minus 3,000,000 ms, which reaches
        // the 3,600,000 ms interval 600 s later; with interval 0 it becomes now plus 600,000 ms.
        lastCheckTime = System.currentTimeMillis() - interval + seconds * 1000L;
    }
}
