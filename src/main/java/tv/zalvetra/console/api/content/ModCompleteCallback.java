/*
 * Finishes a tracked download. A successful lookup reports the fresh mod. An error clears the old
 * mod's pending progress, sets both player limits to its max, and still reports completion with
 * that old mod.
 */
package tv.zalvetra.console.api.content;

final class ModCompleteCallback extends SingleResultListener {
    final ModRefreshTask task;

    ModCompleteCallback(ModRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onResult(OuyaMod result) {
        task.listener.onComplete(result);
    }

    @Override
    public void onError(int code, String message) {
        task.mod.setPendingProgress(null);
        Integer maxPlayers = task.mod.getMaxPlayers();
        task.mod.setPlayerLimits(maxPlayers, maxPlayers);
        task.listener.onComplete(task.mod);
    }
}
