package tv.zalvetra.console.api.content;

/**
 * A callback interface to receive notifications when a mod deletion is done.
 */
public interface ModDeleteListener {

    /**
     * Called when the mod has been deleted.
     * 
     * @param mod
     *            The OuyaMod which was deleted
     */
    void onDeleted(OuyaMod mod);

    /**
     * Called when the deletion fails, errorCode and message can be used to
     * determine reason for failure.
     * 
     * @param mod
     *            The OuyaMod operating on
     * @param errorCode
     *            The error code
     * @param message
     *            The error message
     */
    void onDeleteFailed(OuyaMod mod, int errorCode, String message);
}
