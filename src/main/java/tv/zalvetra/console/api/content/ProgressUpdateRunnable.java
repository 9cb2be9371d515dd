/*
 * Posted by ProgressPollThread for each live listener while a mod's status is from 0 to 100. It
 * delivers that percentage through onProgress on the handler's thread, away from the polling loop.
 */
package tv.zalvetra.console.api.content;

final class ProgressUpdateRunnable implements Runnable {
    final ProgressPollThread thread;
    final ModProgressListener listener;
    final OuyaMod            mod;
    final int                progress;

    ProgressUpdateRunnable(ProgressPollThread thread, ModProgressListener listener,
            OuyaMod mod, int progress) {
        this.thread = thread;
        this.listener = listener;
        this.mod = mod;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.onProgress(mod, progress);
    }
}
