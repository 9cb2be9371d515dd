/*
 * Runs one status check. If check throws, it logs the checker's name and the stack trace and then
 * calls proceed, so a failing check still hands on to proceed.
 */
package tv.zalvetra.console.launcher;

import android.util.Log;

class StatusCheckRunnable implements Runnable {
    final ConsoleConfigs checker;
    final ConsoleConfigs owner;

    StatusCheckRunnable(ConsoleConfigs console, ConsoleConfigs configs) {
        owner = console;
        checker = configs;
    }

    @Override
    public void run() {
        try {
            checker.check();
        } catch (Exception e) {
            Log.e("StatusChecks", "Caught exception from status checker [" + checker.name() + "]: " + e);
            e.printStackTrace();
            checker.proceed();
        }
    }
}
