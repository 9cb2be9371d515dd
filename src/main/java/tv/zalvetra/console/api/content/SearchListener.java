package tv.zalvetra.console.api.content;

import java.util.List;

/**
 * <p>
 * Generic callback interface for receiving the result of loading multiple mods.
 * </p>
 * 
 */
public interface SearchListener {

    /**
     * <p>
     * Called upon success.
     * </p>
     * 
     * @param list
     *            A {@link java.util.List} of {@link OuyaMod} instances
     *            containing all of the results.
     */
    void onResults(List list, int count);

    /**
     * <p>
     * Called when the request encountered an error of some kind.
     * </p>
     * 
     * @param errorCode
     *            int representing the error code
     * @param errorMessage
     *            The error message
     */
    void onError(int errorCode, String errorMessage);
}
