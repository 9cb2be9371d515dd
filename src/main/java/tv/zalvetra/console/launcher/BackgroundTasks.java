/*
 * Runs the background step, which queues a BackgroundRunnable on the main-thread handler and then
 * ends the chain.
 */
package tv.zalvetra.console.launcher;

/**
 * Check BACKGROUND, the last one: starts polling for downloads queued on the web.
 */
class BackgroundTasks {
    final ConsoleConfigs config;

    BackgroundTasks(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        // Posting defers the runnable to the main looper, and proceed is called at once without
        // waiting for it.
        ConsoleConfigs.handler.post(new BackgroundRunnable(this));
        config.proceed();
    }
}
