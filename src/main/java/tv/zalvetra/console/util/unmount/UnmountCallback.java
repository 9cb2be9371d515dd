package tv.zalvetra.console.util.unmount;

/**
 * Callback from unmount operation.
 */
public interface UnmountCallback {
    /**
     * Called when the dialog is done.
     */
    void onDone();
}
