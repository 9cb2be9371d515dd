/*
 * Runs on the handler after the service's delete call. On success it requests the mod again
 * through the manager; on failure it reports code 7 to the listener.
 */
package tv.zalvetra.console.api.content;

final class ModDeleteResultRunnable implements Runnable {
    final boolean          deleted;
    final ModDeleteTask task;

    ModDeleteResultRunnable(ModDeleteTask task, boolean deleted) {
        this.task = task;
        this.deleted = deleted;
    }

    @Override
    public void run() {
        if (deleted) {
            task.manager.requestDownloadUrl(task.mod, new ModDeleteCallback(this));
        } else {
            task.listener.onDeleteFailed(task.mod, 7, "Delete failed");
        }
    }
}
