package tv.zalvetra.console.api.content;

/**
 * A callback interface for receiving Mod progress notifications.
 * 
 */
public interface ModProgressListener {

    /**
     * Called when the mod has completed downloading.
     * 
     * @param mod
     *            The OuyaMod which has finished downloading
     */
    void onComplete(OuyaMod mod);

    /**
     * Called when the download fails.
     * 
     * @param mod
     *            The OuyaMod which failed to download
     */
    void onFailed(OuyaMod mod);

    /**
     * Called while a mod is being downloaded, providing the mod and a progress
     * update.
     * 
     * @param mod
     *            The OuyaMod which has been updated
     * @param progress
     *            Percentage complete
     */
    void onProgress(OuyaMod mod, int progress);
}
