/*
 * Posted to the handler by ProgressPollThread when the service reports a negative status for a
 * mod. It calls onFailed for one listener on the handler's thread.
 */
package tv.zalvetra.console.api.content;

final class ProgressFailedRunnable implements Runnable {
    final ProgressPollThread thread;
    final ModProgressListener listener;
    final OuyaMod            mod;

    ProgressFailedRunnable(ProgressPollThread thread, ModProgressListener listener,
            OuyaMod mod) {
        this.thread = thread;
        this.listener = listener;
        this.mod = mod;
    }

    @Override
    public void run() {
        listener.onFailed(mod);
    }
}
