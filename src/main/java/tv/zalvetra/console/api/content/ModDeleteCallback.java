/*
 * Ends a deletion after the follow-up lookup: a result passes the looked-up mod to onDeleted, and
 * an error passes the original mod to onDeleted.
 */
package tv.zalvetra.console.api.content;

final class ModDeleteCallback extends SingleResultListener {
    final ModDeleteResultRunnable runnable;

    ModDeleteCallback(ModDeleteResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(OuyaMod result) {
        runnable.task.listener.onDeleted(result);
    }

    @Override
    public void onError(int code, String message) {
        runnable.task.listener.onDeleted(runnable.task.mod);
    }
}
