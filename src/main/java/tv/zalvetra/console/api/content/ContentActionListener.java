package tv.zalvetra.console.api.content;

/**
 * <p>
 * Generic callback interface for receiving content-related action results.
 * </p>
 * 
 */
public interface ContentActionListener {

    /**
     * <p>
     * Called when content-related action is successful.
     * </p>
     * 
     */
    void onSuccess();

    /**
     * <p>
     * Called when action failed.
     * </p>
     * 
     */
    void onFailure();
}
