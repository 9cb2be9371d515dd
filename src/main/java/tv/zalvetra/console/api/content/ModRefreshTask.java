/*
 * Posted once polling sees progress above 100. It asks the poll thread's manager to look the mod
 * up again and finishes through ModCompleteCallback.
 */
package tv.zalvetra.console.api.content;

final class ModRefreshTask implements Runnable {
    final OuyaMod           mod;
    final ModProgressListener listener;
    final ProgressPollThread thread;

    ModRefreshTask(ProgressPollThread thread, OuyaMod mod, ModProgressListener listener) {
        this.thread = thread;
        this.mod = mod;
        this.listener = listener;
    }

    @Override
    public void run() {
        thread.manager.requestDownloadUrl(mod, new ModCompleteCallback(this));
    }
}
